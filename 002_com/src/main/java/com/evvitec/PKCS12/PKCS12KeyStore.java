package com.evvitec.PKCS12;

import com.evvitec.ASN1.ASN1Exception;
import com.evvitec.crypto.hash.HashException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/** A PKCS#12 KeyStore, i.e. implementation of the 
 * java.security.KeyStoreSpi class which loads keystores
 * on the PKCS#12 format.
 */
public class PKCS12KeyStore extends KeyStoreSpi {
	/**
	 * Aliases map to entries, and only engineLoad fills keys. certs is never filled by the code
	 * shown.
	 */
	private Hashtable certs = new Hashtable();
	private Hashtable keys = new Hashtable();
	
	/** Return the aliases of the keystore
	 */
	@Override
	public Enumeration engineAliases(){
		// Builds a merged alias set where certificate entries take precedence over key entries
		// with the same alias.
		Hashtable table = new Hashtable();
		Enumeration enumerator = certs.keys();
		while(enumerator.hasMoreElements()){
			table.put(enumerator.nextElement(), "Certificate");
		}
		enumerator = keys.keys();
		while(enumerator.hasMoreElements()){
			String a = (String)enumerator.nextElement();
			if(table.get(a) == null){
				table.put(a, "Key");
			}
		}
		return table.keys();
	}

	/** Check if an alias is present in the keystore
	 */
	@Override
	public boolean engineContainsAlias(String alias){
		return (certs.get(alias)!=null || keys.get(alias)!=null);		
	}
	
	/** Delete an entry from the keystore (not supported, does nothing)
	 * @throws KeyStoreException
	 */
	@Override
	public void engineDeleteEntry(String alias)
	throws KeyStoreException {
	}
	
	/** Get the certificate associated with the specified alias
	 */
	@Override
	public Certificate engineGetCertificate(String alias){
		return (Certificate)(certs.get(alias));
	}

	/** Get the alias associated with the specified certificate (not supported, always null)
	 */
	@Override
	public String engineGetCertificateAlias(Certificate cert){
		return null;
	}

	/** Get the certificate chain (not supported, always null)
	 */
	@Override
	public Certificate[] engineGetCertificateChain(String alias){
		return null;
	}
	
	/** Get the creation date for the entry identified by alias (not supported, always null)
	 */
	@Override
	public Date engineGetCreationDate(String alias){
		return null;
	}
	
	/** Get the key associated with the given alias
	 * @param alias
	 * @param password (ignored)
	 * @throws NoSuchAlgorithmException
	 * @throws UnrecoverableKeyException
	 */
	@Override
	public Key engineGetKey(String alias, char[] password)
	throws NoSuchAlgorithmException, UnrecoverableKeyException {
		// The password is not checked here; the key was already decrypted with the load password.
		return (Key)(keys.get(alias));
	}
	
	/** Test if the entry identifed by the alias is a certificate
	 * entry.
	 */
	@Override
	public boolean engineIsCertificateEntry(String alias){
		return (certs.get(alias)!= null);
	}
	
	/** Test if the entry identifed by the alias is a key entry.
	 */
	@Override
	public boolean engineIsKeyEntry(String alias){
		return (keys.get(alias) != null);
	}
	
	/** Load the keystore; the private key is stored under the alias "key"
	 * @param stream    may be null if keystore is empty
	 * @throws IOException
	 */
	@Override
	public void engineLoad(InputStream stream, char[] password)
	throws IOException, NoSuchAlgorithmException, CertificateException {
		if(stream == null){
			// A null stream gives an empty key table while leaving certs as it was.
			keys = new Hashtable();
			return;
		}
		PFX pfx = new PFX();
		try {
			pfx.decode(stream);
			// new String(password) throws NullPointerException for a null password, and that is
			// not converted to IOException.
			pfx.decrypt(new String(password));
			PrivateKey privateKey = pfx.getPrivateKey();
			keys = new Hashtable();
			// The only entry created is under the fixed alias "key"; certificates from the PFX are
			// not stored.
			keys.put("key", privateKey);			
		} catch(InvalidKeyException e1){
			throw new IOException(e1.getMessage());
		} catch(InvalidKeySpecException e1){
			throw new IOException(e1.getMessage());
		} catch(NoSuchAlgorithmException e1){
			throw new IOException(e1.getMessage());
		} catch(NoSuchPaddingException e1){
			throw new IOException(e1.getMessage());
		} catch(InvalidAlgorithmParameterException e1){
			throw new IOException(e1.getMessage());
		} catch(IllegalStateException e1){
			throw new IOException(e1.getMessage());
		} catch(IllegalBlockSizeException e1){
			throw new IOException(e1.getMessage());
		} catch(BadPaddingException e1){
			throw new IOException(e1.getMessage());
		} catch(HashException e1){
			throw new IOException(e1.getMessage());
		} catch(ASN1Exception e1){
			throw new IOException(e1.getMessage());
		}
	}
	
	/** Associate the specified certificate with the specified
	 * alias (not supported, does nothing).
	 * @throws KeyStoreException
	 */
	@Override
	public void engineSetCertificateEntry(String alias, Certificate cert)
	throws KeyStoreException {
	}
	
	/** Associate the specified encoded key and certificate chain with
	 * the specified alias (not supported, does nothing)
	 * @param alias alias
	 * @param key   PKCS#8 object of encrypted private key
	 * @param chain certificate chain
	 * @throws KeyStoreException
	 */
	@Override
	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
	throws KeyStoreException {
	}
	
	/** Associate the given key and certificte chain with the
	 * specified alias (not supported, does nothing).
	 * @throws KeyStoreException
	 */
	@Override
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
	throws KeyStoreException {
	}
	
	/** Return the number of entries in the store (not supported, always 0)
	 */
	@Override
	public int engineSize(){
		// This returns 0 even when a key was loaded.
		return 0;
	}
	
	/** Store the keystore (not supported, does nothing)
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 */
	@Override
	public void engineStore(OutputStream stream, char[] password)
	throws IOException, NoSuchAlgorithmException, CertificateException{
	}
}
