/*
 * Wraps an IAIK PKCS#11 RSAPublicKey object and exposes its attributes through the
 * CryptoTI_PublicKey interface. Every attribute getter follows one pattern: fetch the attribute
 * object from the wrapped key, log its present and sensitive flags at debug level, return its
 * value when present, and otherwise throw CryptoTI_Exception with
 * LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE. The exception is the same whether the attribute object is null
 * or merely not present, so callers cannot tell the two apart. listMechanisms and getAlias convert
 * library values into GTO_CTI_Mechanism and GTO_CTI_Alias wrappers. equals, hashCode and toString
 * all delegate to the wrapped key.
 */
package lu.sydaren.gemalto.classic.cryptoti;

import iaik.pkcs.pkcs11.Mechanism;
import iaik.pkcs.pkcs11.objects.BooleanAttribute;
import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.CharArrayAttribute;
import iaik.pkcs.pkcs11.objects.DateAttribute;
import iaik.pkcs.pkcs11.objects.LongAttribute;
import iaik.pkcs.pkcs11.objects.MechanismArrayAttribute;
import iaik.pkcs.pkcs11.objects.RSAPublicKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import lu.sydaren.cryptoti.CryptoTI_Alias;
import lu.sydaren.cryptoti.CryptoTI_Mechanism;
import lu.sydaren.cryptoti.CryptoTI_PublicKey;
import lu.sydaren.cryptoti.exceptions.CryptoTI_Exception;
import lu.sydaren.logging.Log;
import lu.sydaren.logging.Logger;

public class GTO_CTI_PublicKey implements CryptoTI_PublicKey {
    private Log logger = Logger.getLogger(GTO_CTI_PublicKey.class);
    /**
     * The wrapped key. It is assigned only in the constructor, which rejects null, so the methods
     * below dereference it without their own null check.
     */
    private RSAPublicKey publicKey = null;

    /**
     * A null argument is logged as an error and rejected with LTEC_CTI_ARGUMENTS_BAD, so no
     * instance can be built without a key to read from.
     */
    public GTO_CTI_PublicKey(RSAPublicKey _publicKey) throws CryptoTI_Exception {
        if (_publicKey != null) {
            publicKey = _publicKey;
        } else {
            logger.error("Public Key must not be null", CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ARGUMENTS_BAD, "Public Key must not be null.");
        }
    }

    /**
     * Returns the raw bytes of the key's subject attribute exactly as the library holds them. Both
     * a null attribute object and an attribute flagged as not present end in the same exception.
     */
    public byte[] getKeySubject() throws CryptoTI_Exception {
        logger.debug("GET KEY SUBJECT /");
        ByteArrayAttribute keySubject = this.publicKey.getSubject();
        if (keySubject == null) {
            logger.warn("PKCS#11 attribute \"Key Subject\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Key Subject is not available");
        }
        // The guard avoids building the concatenated debug strings when debug logging is off.
        if (logger.isDebuggingEnabled()) {
            logger.debug("PRESENT (KeySubject) ?  " + keySubject.isPresent());
            logger.debug("SENSITIVE (KeySubject) ? " + keySubject.isSensitive());
        }
        // The value is only read after the present flag is checked. An absent attribute therefore
        // becomes a CryptoTI_Exception rather than whatever the library would return for an unset
        // value.
        if (keySubject.isPresent()) {
            return keySubject.getByteArrayValue();
        }
        logger.warn("PKCS#11 attribute \"Key Subject\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Key Subject is not available");
    }

    /**
     * Returns the end date as a java.util.Date from the date attribute. The null and not-present
     * paths are handled the same way as in getKeySubject.
     */
    public Date getEndDate() throws CryptoTI_Exception {
        logger.debug("GET END DATE /");
        DateAttribute endDate = this.publicKey.getEndDate();
        if (endDate == null) {
            logger.warn("PKCS#11 attribute \"End date\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "End date is not available");
        }
        if (logger.isDebuggingEnabled()) {
            logger.debug("PRESENT (End date) ?  " + endDate.isPresent());
            logger.debug("SENSITIVE (End date) ? " + endDate.isSensitive());
        }
        if (endDate.isPresent()) {
            return endDate.getDateValue();
        }
        logger.warn("PKCS#11 attribute \"End date\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "End date is not available");
    }

    /**
     * Reads the PKCS#11 identifier attribute through getId and returns its bytes unchanged.
     */
    public byte[] getKeyIdentifier() throws CryptoTI_Exception {
        logger.debug("GET KEY IDENTIFIER /");
        ByteArrayAttribute keyIdentifier = this.publicKey.getId();
        if (keyIdentifier == null) {
            logger.warn("PKCS#11 attribute \"Key identifier\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Key identifier is not available");
        }
        if (logger.isDebuggingEnabled()) {
            logger.debug("PRESENT (Key identifier) ?  " + keyIdentifier.isPresent());
            logger.debug("SENSITIVE (Key identifier) ? " + keyIdentifier.isSensitive());
        }
        if (keyIdentifier.isPresent()) {
            return keyIdentifier.getByteArrayValue();
        }
        logger.warn("PKCS#11 attribute \"Key identifier\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Key identifier is not available");
    }

    /**
     * Mirrors getEndDate for the start-date attribute, with the same two failure paths.
     */
    public Date getStartDate() throws CryptoTI_Exception {
        logger.debug("GET START DATE /");
        DateAttribute startDate = this.publicKey.getStartDate();
        if (startDate == null) {
            logger.warn("PKCS#11 attribute \"Start date\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Start date is not available");
        }
        if (logger.isDebuggingEnabled()) {
            logger.debug("PRESENT (Start date) ?  " + startDate.isPresent());
            logger.debug("SENSITIVE (Start date) ? " + startDate.isSensitive());
        }
        if (startDate.isPresent()) {
            return startDate.getDateValue();
        }
        logger.warn("PKCS#11 attribute \"Start date\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Start date is not available");
    }

    /**
     * Returns the attribute object's toString rendering, not its numeric long value. Callers
     * receive whatever text the library produces for the key-type attribute.
     */
    public String getType() throws CryptoTI_Exception {
        logger.debug("GET TYPE /");
        LongAttribute keyType = this.publicKey.getKeyType();
        if (keyType == null) {
            logger.warn("PKCS#11 attribute \"Key Type\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Key type is not available");
        }
        if (logger.isDebuggingEnabled()) {
            logger.debug("PRESENT (Key type) ?  " + keyType.isPresent());
            logger.debug("SENSITIVE (Key type) ? " + keyType.isSensitive());
        }
        if (keyType.isPresent()) {
            return keyType.toString();
        }
        logger.warn("PKCS#11 attribute \"Key Type\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Key type is not available");
    }

    /**
     * The library's Boolean value is auto-unboxed into the primitive return type.
     */
    public boolean isLocal() throws CryptoTI_Exception {
        logger.debug("IS LOCAL /");
        BooleanAttribute local = this.publicKey.getLocal();
        if (local == null) {
            logger.warn("PKCS#11 attribute \"Local\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Local is not available");
        }
        if (logger.isDebuggingEnabled()) {
            logger.debug("PRESENT (Local) ?  " + local.isPresent());
            logger.debug("SENSITIVE (Local) ? " + local.isSensitive());
        }
        if (local.isPresent()) {
            return local.getBooleanValue();
        }
        logger.warn("PKCS#11 attribute \"Local\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Local is not available");
    }

    /**
     * Converts the key's allowed-mechanisms attribute into the CryptoTI mechanism type. A null or
     * not-present attribute is rejected before the array is read. An attribute holding an empty
     * array yields an empty result rather than an exception.
     */
    public CryptoTI_Mechanism[] listMechanisms() throws CryptoTI_Exception {
        logger.debug("LIST MECHANISMS /");
        MechanismArrayAttribute mechanismList = this.publicKey.getAllowedMechanisms();
        if (mechanismList == null) {
            logger.warn("PKCS#11 list of allowed mechanisms is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 list of allowed mechanisms is not available");
        }
        if (logger.isDebuggingEnabled()) {
            logger.debug("PRESENT (Mechanism List) ?  " + mechanismList.isPresent());
            logger.debug("SENSITIVE (Mechanism List) ? " + mechanismList.isSensitive());
        }
        if (!mechanismList.isPresent()) {
            logger.warn("PKCS#11 list of allowed mechanisms is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 list of allowed mechanisms is not available");
        }
        // This array order is kept in the result. For example, an attribute listing three
        // mechanisms produces an array of three GTO_CTI_Mechanism wrappers, with index 0 wrapping
        // the first.
        Mechanism[] _mechanisms = mechanismList.getMechanismAttributeArrayValue();
        Collection<GTO_CTI_Mechanism> __mechanisms = new ArrayList<GTO_CTI_Mechanism>();
        if (mechanismList != null) {
            logger.debug("Number of mechanisms: " + _mechanisms.length);
            // Each library Mechanism is wrapped one-to-one and logged at debug level before it is
            // added.
            for (int mechaIndex = 0; mechaIndex < _mechanisms.length; ++mechaIndex) {
                GTO_CTI_Mechanism _mechanism = new GTO_CTI_Mechanism(_mechanisms[mechaIndex]);
                if (_mechanism != null) {
                    logger.debug(_mechanism.toString());
                    __mechanisms.add(_mechanism);
                    continue;
                }
                logger.debug("Mechanism " + _mechanisms[mechaIndex].getName() + " could not be added into list.");
            }
            // Only the count is reported here; the individual mechanisms were logged inside the
            // loop.
            if (logger.isDebuggingEnabled()) {
                if (__mechanisms.size() > 0) {
                    logger.debug("Number of mechanisms found: " + __mechanisms.size());
                } else {
                    logger.debug("No mechanisms have been found.");
                }
            }
        } else {
            logger.debug("No mechanisms inlcuded by PKCS#11 implementation.");
        }
        // Passing a correctly sized GTO_CTI_Mechanism array makes toArray fill and return that
        // exact typed array. Array covariance lets it be returned as CryptoTI_Mechanism[].
        return __mechanisms.toArray(new GTO_CTI_Mechanism[__mechanisms.size()]);
    }

    /**
     * Builds the alias from the key's label attribute. Null and not-present labels both raise
     * LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE.
     */
    public CryptoTI_Alias getAlias() throws CryptoTI_Exception {
        logger.debug("GET ALIAS /");
        CharArrayAttribute alias = this.publicKey.getLabel();
        if (alias == null) {
            logger.warn("PKCS#11 attribute \"Alias\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Alias is not available");
        }
        if (logger.isDebuggingEnabled()) {
            logger.debug("PRESENT (Alias) ?  " + alias.isPresent());
            logger.debug("SENSITIVE (Alias) ? " + alias.isSensitive());
        }
        // The alias text is the attribute object's toString output, not a conversion of
        // getCharArrayValue. That same string is logged at debug level and passed to
        // GTO_CTI_Alias.
        if (alias.isPresent()) {
            logger.debug("Alias = " + alias.toString());
            return new GTO_CTI_Alias(alias.toString());
        }
        logger.warn("PKCS#11 attribute \"Alias\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "Alias is not available");
    }

    /**
     * Returns only the raw modulus bytes of the RSA key. The public exponent is not read, so the
     * result is not a full encoded key structure.
     */
    public byte[] getEncoded() throws CryptoTI_Exception {
        logger.debug("GET ENCODED /");
        ByteArrayAttribute modulus = this.publicKey.getModulus();
        if (modulus == null) {
            logger.warn("PKCS#11 attribute \"Modulus\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
            throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"Modulus\" is not available");
        }
        if (logger.isDebuggingEnabled()) {
            logger.debug("PRESENT (Modulus) ?  " + modulus.isPresent());
            logger.debug("SENSITIVE (Modulus) ? " + modulus.isSensitive());
        }
        // As with the other getters, the modulus value is read only after its present flag is
        // confirmed.
        if (modulus.isPresent()) {
            return modulus.getByteArrayValue();
        }
        logger.warn("PKCS#11 attribute \"Modulus\" is not available", CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE);
        throw new CryptoTI_Exception(CryptoTI_Exception.LTEC_CTI_ATTRIBUTE_NOT_AVAILABLE, "PKCS#11 attribute \"Modulus\" is not available");
    }

    /**
     * Depends only on the wrapped key, which keeps it consistent with equals. For example, if the
     * wrapped key's hash is 5, the result is 31 * 1 + 5 = 36.
     */
    @Override
    public int hashCode() {
        logger.debug("HASHCODE /");
        int prime = 31;
        int result = 1;
        // The null branch contributes 0. Because the constructor rejects null, this branch is only
        // reached if the field is cleared some other way.
        result = 31 * result + (this.publicKey == null ? 0 : this.publicKey.hashCode());
        return result;
    }

    /**
     * Two wrappers are equal when they have exactly the same runtime class and their wrapped keys
     * are equal according to RSAPublicKey.equals.
     */
    @Override
    public boolean equals(Object obj) {
        logger.debug("EQUALS /");
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals an instance of this class, in either direction.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        GTO_CTI_PublicKey other = (GTO_CTI_PublicKey)obj;
        // The null handling matches hashCode, so two wrappers with null keys compare equal and
        // both hash to 31.
        if (this.publicKey == null) {
            if (other.publicKey != null) {
                return false;
            }
        } else if (!this.publicKey.equals(other.publicKey)) {
            return false;
        }
        return true;
    }

    /**
     * Delegates entirely to the library's rendering of the wrapped key object, so the output
     * contains whatever attributes that library chooses to print.
     */
    @Override
    public String toString() {
        logger.debug("TO STRING /");
        return this.publicKey.toString();
    }
}
