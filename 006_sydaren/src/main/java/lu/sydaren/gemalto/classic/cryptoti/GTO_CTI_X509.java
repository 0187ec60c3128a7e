/*
 * Exposes one certificate object held on a PKCS#11 token through the CryptoTI_X509 interface by
 * combining three sources. The constructor decodes the wrapped certificate's encoded bytes with
 * the standard X.509 CertificateFactory, and the parsed X509Certificate then answers the issuer,
 * subject, serial number and nine key-usage queries. Hash and URL queries read PKCS#11 attributes
 * from the wrapped certificate's underlying token object and fail with the attribute-not-available
 * code when the attribute is missing. Category, alias and encoding queries are passed straight to
 * the wrapped GTO_CTI_Certificate.
 */
package lu.sydaren.gemalto.classic.cryptoti;

import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.CharArrayAttribute;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import lu.sydaren.cryptoti.CryptoTI_Alias;
import lu.sydaren.cryptoti.CryptoTI_X509;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

/**
 * GTO implementation of the {@link CryptoTI_X509} interface.
 * 
 * 
 */
public class GTO_CTI_X509 extends GTO_CTI_Certificate implements CryptoTI_X509 {

  private Log logger = Logger.getLogger(GTO_CTI_X509.class);
  /**
   * Parsed form of the wrapped certificate's bytes; set only by the one-argument constructor.
   */
  private X509Certificate x509Certificate = null;
  private CertificateFactory factory = null;
  /**
   * Wrapped token certificate: the source of the encoded bytes, the PKCS#11 attributes and the
   * delegated category and alias queries.
   */
  private GTO_CTI_Certificate certificate = null;
  
  /**
   * Constructor for the {@code GTO_CTI_X509} object.
   * @param certificate
   * 
   * @throws CryptoTI_Exception 
   */
  public GTO_CTI_X509(GTO_CTI_Certificate certificate) throws CryptoTI_Exception {
    // A null argument is rejected before any parsing, so an object built by this constructor has
    // both certificate and x509Certificate set.
    if(certificate != null) {
      try {
        // Parse failures are rethrown as a general-error CryptoTI_Exception. The original
        // CertificateException reaches only the log and is not attached to the thrown exception.
        factory = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream input = new ByteArrayInputStream(certificate.getEncoded());
        x509Certificate = (X509Certificate) factory.generateCertificate(input); 
      } catch (CertificateException e) {
        logger.error("CertificateException occurred", e, CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_GENERAL_ERROR, "CertificateException occurred");
      }
      this.certificate = certificate;
    } else {
      logger.error("Certificate cannot be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Certificate cannot be null.");
    }
  }

  /**
   * Dummy constructor for the {@code GTO_CTI_X509} object.
   */
  public GTO_CTI_X509() {}
  
  @Override
  public String getIssuerDN() throws CryptoTI_Exception {
    logger.debug("GET ISSUER DN /");
    // Returns the issuer as the RFC 2253 string from X500Principal.getName().
    return x509Certificate.getIssuerX500Principal().getName();
  }

  @Override
  public byte[] getIssuerPublicKeyHash() throws CryptoTI_Exception {
    logger.debug("GET ISSUER PUBLIC KEY HASH /");
    // Two cases share one error code: the attribute object itself being null, and an attribute
    // that exists but is not present on the token object.
    ByteArrayAttribute attribute = certificate.getCertificate().getHashOfIssuerPublicKey();
    if(attribute == null) {
      logger.warn("PKCS#11 attribute \"Issuer Public Key Hash\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Issuer Public Key Hash is not available");
    }
    // Presence and sensitivity are logged only when debug output is on, so the strings are not
    // built otherwise.
    if(logger.isDebuggingEnabled()) {
      logger.debug("PRESENT (Issuer Public Key) ? " + attribute.isPresent());
      logger.debug("SENSITIVE (Issuer Public Key) ? " + attribute.isSensitive());
    }
    // Returns the hash bytes exactly as the PKCS#11 attribute holds them; no hashing is done here.
    if(attribute.isPresent()) {
      return attribute.getByteArrayValue();
    } else {
      logger.warn("PKCS#11 attribute \"Issuer Public Key Hash\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Issuer Public Key Hash is not available");
    }
  }
  
  @Override
  public byte[] getPublicKeyHash() throws CryptoTI_Exception {
    logger.debug("GET PUBLIC KEY HASH /");
    // Same two-step null and presence check as getIssuerPublicKeyHash, applied to the subject
    // public key hash attribute.
    ByteArrayAttribute attribute = certificate.getCertificate().getHashOfSubjectPublicKey();
    if(attribute == null) {
      logger.warn("PKCS#11 attribute \"Issuer Public Key Hash\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Public Key Hash is not available");
    }
    if(logger.isDebuggingEnabled()) {
      logger.debug("PRESENT (Public Key Hash) ? " + attribute.isPresent());
      logger.debug("SENSITIVE (Public Key Hash) ? " + attribute.isSensitive());
    }
    if(attribute.isPresent()) {
      return attribute.getByteArrayValue();
    } else {
      logger.warn("PKCS#11 attribute \"Issuer Public Key Hash\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Public Key Hash is not available");
    }
  }

  @Override
  public String getSerialNumber() throws CryptoTI_Exception {
    logger.debug("GET SERIAL NUMBER /");
    // The BigInteger serial is rendered in decimal; for example, a serial of 0x1F becomes "31".
    return x509Certificate.getSerialNumber().toString();
  }

  @Override
  public String getSubjectDN() throws CryptoTI_Exception {
    logger.debug("GET SUBJECT DN /");
    // The subject name comes from getSubjectDN().getName(), while the issuer comes from
    // X500Principal.getName(), so the two strings are produced by different APIs.
    return x509Certificate.getSubjectDN().getName();
  }
  
  @Override
  public String getURL() throws CryptoTI_Exception {
    logger.debug("GET URL /");
    // The URL attribute holds characters, so a present value is returned as a String built from
    // its char array.
    CharArrayAttribute attribute = certificate.getCertificate().getUrl();
    if(attribute == null) {
      logger.warn("PKCS#11 attribute \"URL\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "URL is not available");
    }
    if(logger.isDebuggingEnabled()) {
      logger.debug("PRESENT (URL) ? " + attribute.isPresent());
      logger.debug("SENSITIVE (URL) ? " + attribute.isSensitive());
    }
    if(attribute.isPresent()) {
      return new String(attribute.getCharArrayValue());
    } else {
      logger.warn("PKCS#11 attribute \"URL\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "URL is not available");
    }
  }

  @Override
  public boolean isKU_CrlSign() throws CryptoTI_Exception {
    logger.debug("IS KEY USAGE CRL SIGN /");
    // getKeyUsage returns null for a certificate without a key usage extension. That case is
    // reported as attribute-not-available rather than false, and every key-usage method below
    // applies the same rule.
    if(x509Certificate.getKeyUsage() == null) {
      logger.warn("PKCS#11 attribute \"isKU_CrlSign\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"isKU_CrlSign\" is not available");
    }
    // The index follows the X.509 KeyUsage bit order: 0 digitalSignature, 1 nonRepudiation, 2
    // keyEncipherment, 3 dataEncipherment, 4 keyAgreement, 5 keyCertSign, 6 cRLSign, 7
    // encipherOnly, 8 decipherOnly.
    return x509Certificate.getKeyUsage()[6];
  }

  @Override
  public boolean isKU_DataEncipherment() throws CryptoTI_Exception {
    logger.debug("IS KEY USAGE DATA ENCIPHERMENT /");
    if(x509Certificate.getKeyUsage() == null) {
      logger.warn("PKCS#11 attribute \"isKU_DataEncipherment\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"isKU_DataEncipherment\" is not available");
    }
    // Bit 3, dataEncipherment.
    return x509Certificate.getKeyUsage()[3];
  }
  
  @Override
  public boolean isKU_DecipherOnly() throws CryptoTI_Exception {
    logger.debug("IS KEY USAGE DECIPHER ONLY /");
    if(x509Certificate.getKeyUsage() == null) {
      logger.warn("PKCS#11 attribute \"isKU_DecipherOnly\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"isKU_DecipherOnly\" is not available");
    }
    // Bit 8, decipherOnly, the last position in the KeyUsage order.
    return x509Certificate.getKeyUsage()[8];
  }

  @Override
  public boolean isKU_DigitalSignature() throws CryptoTI_Exception {
    logger.debug("IS KEY USAGE DIGITAL SIGNATURE /");
    if(x509Certificate.getKeyUsage() == null) {
      logger.warn("PKCS#11 attribute \"isKU_DigitalSignature\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"isKU_DigitalSignature\" is not available");
    }
    // Bit 0, digitalSignature.
    return x509Certificate.getKeyUsage()[0];
  }

  @Override
  public boolean isKU_EncipherOnly() throws CryptoTI_Exception {
    logger.debug("IS KEY USAGE ENCIPHER ONLY /");
    if(x509Certificate.getKeyUsage() == null) {
      logger.warn("PKCS#11 attribute \"isKU_EncipherOnly\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"isKU_EncipherOnly\" is not available");
    }
    // Bit 7, encipherOnly.
    return x509Certificate.getKeyUsage()[7];
  }

  @Override
  public boolean isKU_KeyCertSign() throws CryptoTI_Exception {
    logger.debug("IS KEY USAGE CERTIFICATE SIGNING /");
    if(x509Certificate.getKeyUsage() == null) {
      logger.warn("PKCS#11 attribute \"isKU_KeyCertSign\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"isKU_KeyCertSign\" is not available");
    }
    // Bit 5, keyCertSign.
    return x509Certificate.getKeyUsage()[5];
  }

  @Override
  public boolean isKU_KeyEncipherment() throws CryptoTI_Exception {
    logger.debug("IS KEY USAGE KEY ENCIPHERMENT /");
    if(x509Certificate.getKeyUsage() == null) {
      logger.warn("PKCS#11 attribute \"isKU_KeyEncipherment\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"isKU_KeyEncipherment\" is not available");
    }
    // Bit 2, keyEncipherment.
    return x509Certificate.getKeyUsage()[2];
  }

  @Override
  public boolean isKU_NonRepudiation() throws CryptoTI_Exception {
    logger.debug("IS KEY USAGE NON REPUDIATION /");
    if(x509Certificate.getKeyUsage() == null) {
      logger.warn("PKCS#11 attribute \"isKU_NonRepudiation\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"isKU_NonRepudiation\" is not available");
    }
    // Bit 1, nonRepudiation.
    return x509Certificate.getKeyUsage()[1];
  }

  @Override
  public boolean isKU_hasKeyAgreement() throws CryptoTI_Exception {
    logger.debug("HAS KEY AGREEMENT /");
    if(x509Certificate.getKeyUsage() == null) {
      logger.warn("PKCS#11 attribute \"isKU_hasKeyAgreement\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
      throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"isKU_hasKeyAgreement\" is not available");
    }
    // Bit 4, keyAgreement.
    return x509Certificate.getKeyUsage()[4];
  }
   
  /**
   * Returns whether the attribute certificateType is authority.
   * 
   * @return true if certificateType is authority, false otherwise.
   * 
   * @throws CryptoTI_Exception
   */
  @Override
  public boolean isAuthority() throws CryptoTI_Exception {
    logger.debug("IS AUTHORITY /");
    // The category flags come from the wrapped token certificate, not from the parsed X.509 data.
    return certificate.isAuthority();
  }

  /**
   * Returns whether the attribute certificateType is category specified.
   * 
   * @return true if certificateType is category specified, false otherwise.
   * 
   * @throws CryptoTI_Exception
   */
  @Override
  public boolean isCategorySpecified() throws CryptoTI_Exception {
    logger.debug("IS CATEGORY SPECIFIED /");
    return certificate.isCategorySpecified();
  }

  /**
   * Returns whether the attribute certificateType is other entity.
   * 
   * @return true if certificateType is other entity, false otherwise.
   * 
   * @throws CryptoTI_Exception
   */
  @Override
  public boolean isOtherEntity() throws CryptoTI_Exception {
    logger.debug("IS OTHER ENTITY /");
    return certificate.isOtherEntity();
  }
  
  /**
   * Returns whether the attribute certificateType is user token.
   * 
   * @return true if certificateType is user token, false otherwise.
   * 
   * @throws CryptoTI_Exception
   */
  @Override
  public boolean isUserToken() throws CryptoTI_Exception {
    logger.debug("IS USER TOKEN /");
    return certificate.isUserToken();
  }

  /**
   * Returns the certificate alias.
   * 
   * @return the certificate alias.
   * 
   * @throws CryptoTI_Exception
   */
  @Override
  public CryptoTI_Alias getAlias() throws CryptoTI_Exception {
    logger.debug("GET ALIAS /");
    return certificate.getAlias();
  }

  /**
   * Returns the encoded certificate.
   * 
   * @return the encoded certificate.
   * 
   * @throws CryptoTI_Exception
   */
  @Override
  public byte[] getEncoded() throws CryptoTI_Exception {
    logger.debug("GET ENCODED /");
    // These are the same bytes the constructor parsed into x509Certificate.
    return certificate.getEncoded();
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    // Starts from the superclass hash and then mixes in the wrapper and the parsed certificate,
    // the same fields that equals compares.
    int result = super.hashCode();
    result = prime * result + ((certificate == null) ? 0 : certificate.hashCode());
    result = prime * result + ((x509Certificate == null) ? 0 : x509Certificate.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if(this == obj) return true;
    // The superclass comparison runs first, and a false there ends the check before the class
    // test. Equal objects need equal inherited state, an equal wrapped certificate and an equal
    // parsed certificate.
    if(!super.equals(obj)) return false;
    if(getClass() != obj.getClass()) return false;
    GTO_CTI_X509 other = (GTO_CTI_X509)obj;
    if(certificate == null) {
      if(other.certificate != null) return false;
    } else if(!certificate.equals(other.certificate)) return false;
    if(x509Certificate == null) {
      if(other.x509Certificate != null) return false;
    } else if(!x509Certificate.equals(other.x509Certificate)) return false;
    return true;
  }
  
  @Override
  public String toString() {
    // Delegates to the parsed certificate's own toString, which needs x509Certificate; only the
    // one-argument constructor sets that field.
    return x509Certificate.toString();
  }
  
}
