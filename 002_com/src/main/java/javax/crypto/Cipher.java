package javax.crypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.StringTokenizer;

  /**
   * Lightweight Cipher front end that picks a CipherSpi class from provider properties and
   * forwards calls to it. Calls that process data require a prior init.
   */
  public class Cipher {
  
    /**
     * Constant used to initialize cipher to decryption mode.
     */
    public static final int DECRYPT_MODE = 2;
    
    /**
     * Constant used to initialize cipher to encryption mode.
     */
    public static final int ENCRYPT_MODE = 1;
    
    /**
     * Set by every init overload, and never cleared afterwards.
     */
    private boolean initialised = false;
    
    private CipherSpi cipherSpi;
    
    private Provider provider;
    
    private String transformation;
    
    /**
     * Creates an instance of Cipher.
    */
    protected Cipher(CipherSpi cipherSpi, Provider provider, String transformation) {
      this.cipherSpi = cipherSpi;
      this.provider = provider;
      this.transformation = transformation;  
    }
    
    /**
     * Returns a <code>Cipher</code> object that implements the specified
     * transformation.
     * @param transformation the name of the transformation.
     * @param prov the Provider.
     * @return the new <code>Cipher</code> object.	
    */
    public final static Cipher getInstance(String transformation, Provider prov) throws NoSuchAlgorithmException, NoSuchPaddingException {
      Cipher cipher = null;
      CipherSpi spi = null;
      spi = getImpl(transformation, prov);
      cipher = new Cipher(spi, prov, transformation);
      return cipher;
    }  
    
    /**
     * Returns a <code>Cipher</code> object that implements the specified
     * transformation. Go through all the providers until the transformation is found.
     * @param transformation the name of the transformation.
     * @return the new <code>Cipher</code> object.
    */
    public final static Cipher getInstance(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
      Provider prov[] = Security.getProviders();  
      int i = 0;
      while (i != prov.length) {
        try {
          return getInstance(transformation, prov[i]);
        }
        catch (Exception e) {
          i++;
        }
      }
      throw new NoSuchAlgorithmException("Could not find any Provider supporting "+transformation);
    }
    
    /**
     * Returns a <code>Cipher</code> object that implements the specified
     * transformation.
     * @param transformation the name of the transformation.
     * @param provider the name of the Provider.
     * @return the new <code>Cipher</code> object.
    */
    public final static Cipher getInstance(String transformation, String provider) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
      Provider prov = Security.getProvider(provider);
      if (prov == null) {
        throw new  NoSuchProviderException("Could not find the Provider "+provider);
      }  
      return getInstance(transformation, prov);
    }
    
    /**
     * Returns the Provider used by the cipher object.
     * @return the Provider used by the cipher object.
    */
    public final Provider getProvider() {
      return provider;
    }
    
    /**
     * Returns the transformation used by this cipher.
     * @return the transformation used by this cipher. 
    */
    public final String getAlgorithm() {
      return transformation;
    } 
    
    /**
     * Returns the block size.
     * @return the block size. 
    */
    public final int getBlockSize() {
      return cipherSpi.engineGetBlockSize();
    } 
    
    /**
     * Returns the length in bytes of an output buffer needed for an update or doFinal
     * operation with the given input length.
     * @param inputLen the length of the input.
     * @return the length in bytes of an output buffer.
    */
    public final int getOutputSize(int inputLen) throws IllegalStateException {
      if (!initialised) {
        throw new IllegalStateException("Cipher is in an Illegal State.");
      }
      return cipherSpi.engineGetOutputSize(inputLen);
    }
    
    /**
     * Returns the initial vector.
     * @return the initial vector.
    */
    public final byte[] getIV() {
      return cipherSpi.engineGetIV();
    }
    
    /**
     * Returns the parameters for this cipher.
     * @return the parameters used by this cipher.
    */
    public final AlgorithmParameters getParameters() {
      return cipherSpi.engineGetParameters();
    }
    
    /**
     * Initializes the <code>Cipher</code> object with the specified key and given mode.
     * @param opmode the operation mode of the cipher (encryption or decryption)
     * @param key the key.
     */
    public final void init(int opmode, Key key) throws InvalidKeyException {
      // The cast is redundant; it only pins which engineInit overload is chosen.
      cipherSpi.engineInit(opmode, key, (SecureRandom) new SecureRandom()); 
      initialised = true;
    }
    
    /**
     * Initializes the Cipher object with the given mode, key and source of randomness.
     * @param opmode the operation mode of the cipher (encryption or decryption)
     * @param key the key.
     * @param random the source of randomness.
    */
    public final void init(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
      cipherSpi.engineInit(opmode, key, random); 
      initialised = true;
    }
    
    /**
     * Initializes the Cipher object with the given mode, key and parameters.
     * @param opmode the operation mode of the cipher (encryption or decryption)
     * @param key the key.
     * @param params the algorithm parameters.
    */
    public final void init(int opmode, Key key, AlgorithmParameterSpec params) throws InvalidKeyException, InvalidAlgorithmParameterException {
      cipherSpi.engineInit(opmode, key, params, new SecureRandom()); 
      initialised = true;
    }
    
    /**
     * Initializes the Cipher object with the given mode, key and parameters.
     * @param opmode the operation mode of the cipher (encryption or decryption)
     * @param key the key.
     * @param params the algorithm parameters.
     * @param random the source of randomness.
    */
    public final void init(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
      cipherSpi.engineInit(opmode, key, params, random); 
      initialised = true;
    }
    
    /**
     * Initializes the Cipher object with the given mode, key and parameters.
     * @param opmode the operation mode of the cipher (encryption or decryption)
     * @param key the key.
     * @param params the algorithm parameters.
    */
    public final void init(int opmode, Key key, AlgorithmParameters params) throws InvalidKeyException, InvalidAlgorithmParameterException {
      cipherSpi.engineInit(opmode, key, params, new SecureRandom()); 
      initialised = true;
    }
    
    /**
     * Initializes the Cipher object with the given mode, key and parameters.
     * @param opmode the operation mode of the cipher (encryption or decryption)
     * @param key the key.
     * @param params the algorithm parameters.
     * @param random the source of randomness.
    */
    public final void init(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {
      cipherSpi.engineInit(opmode, key, params, random); 
      initialised = true;
    }
    
    /**
     * Continues a multiple part encryption or decryption operation.
     * @param input the input buffer.
     * @return the new buffer with the result.
    */
    public final byte[] update(byte[] input) throws IllegalStateException {
      if (!initialised) {
        throw new IllegalStateException("Cipher is in an Illegal State.");
      }
      if (input == null) {
        throw new IllegalArgumentException("Input buffer is null!");
      }
      
      // Empty input returns null rather than an empty array, and the engine is not called.
      if (input.length == 0) {
        return null;
      }
      
      return cipherSpi.engineUpdate(input, 0, input.length);
    }
    
    /**
     * Continues a multiple part encryption or decryption operation.
     * @param input the input buffer.
     * @param inputOffset the offset in input where the input starts.
     * @param inputLen the input length.
     * @return the new buffer with the result.
    */
    public final byte[] update(byte[] input, int inputOffset, int inputLen) throws IllegalStateException {
      if (!initialised) {
        throw new IllegalStateException("Cipher is in an Illegal State.");
      }
      if (input == null || inputOffset < 0 || inputLen > (input.length - inputOffset) || inputLen < 0) {
        throw new IllegalArgumentException("Illegal Arguments");
      }
      if (inputLen == 0) {
        return null;
      }
      
      return cipherSpi.engineUpdate(input, inputOffset, inputLen);
    }
    
    
    /**
     * Continues a multiple part encryption or decryption operation.
     * @param input the input buffer.
     * @param inputOffset the offset in input where the input starts.
     * @param inputLen the input length.
     * @param output the buffer for the result.	
     * @return the number of bytes stored in output.
    */
    public final int update(byte[] input, int inputOffset, int inputLen, byte[] output) throws IllegalStateException, ShortBufferException {
      if (!initialised) {
        throw new IllegalStateException("Cipher is in an Illegal State.");
      }
      if (input == null 
          || output == null
          || inputOffset < 0 
          || inputLen > (input.length - inputOffset) 
          || inputLen < 0) 
          throw new IllegalArgumentException("Illegal Arguments");    
          
      // Empty input returns 0 without reaching the engine, and output is written from offset 0.
      if(inputLen == 0) {     
        return 0;
      } 
      return cipherSpi.engineUpdate(input, inputOffset, inputLen, output, 0);
     
    }
    
    /**
     * Continues a multiple part encryption or decryption operation.
     * @param input the input buffer.
     * @param inputOffset the offset in input where the input starts.
     * @param inputLen the input length.
     * @param output the buffer for the result.	
     * @param outputOffset the offset in output where the result is stored.
     * @return the number of bytes stored in output.	
    */
    public final int update(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalStateException, ShortBufferException {
      if (!initialised) {
        throw new IllegalStateException("Cipher in Illegal State.");
      }
      
      if (input == null 
          || output == null 
          || inputOffset < 0 
          || outputOffset < 0
          || inputLen > (input.length - inputOffset) 
          || inputLen < 0) 
          throw new IllegalArgumentException("Illegal Arguments");    
          
      if(inputLen == 0) {     
        return 0;
      } 
      return cipherSpi.engineUpdate(input, inputOffset, inputLen, output, outputOffset);    
    }
    
    /**
     * Finishes a multiple part encryption or decryption operation.
     * @return the new buffer with the result.	
    */
    public final byte[] doFinal() throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
      if (!initialised) {
        throw new IllegalStateException("Cipher in Illegal State.");
      }
      // Finishes with no further input, letting the engine flush buffered data and padding.
      return cipherSpi.engineDoFinal(null, 0, 0);
    }
    
    /**
     * Finishes a multiple part encryption or decryption operation.
     * @param output the buffer for the result.
	 * @param outputOffset the offset in output where the result is stored.
     * @return the number of bytes stored in output.	
    */
    public final int doFinal(byte[] output, int outputOffset) throws IllegalStateException, IllegalBlockSizeException, ShortBufferException, BadPaddingException {
      if (!initialised) {
        throw new IllegalStateException("Cipher in Illegal State."); 
      }
      if (outputOffset < 0) {
        throw new IllegalArgumentException("Illegal Arguments");  
      }
      return cipherSpi.engineDoFinal(null, 0, 0, output, outputOffset);
    }
    
    /**
     * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part
     * operation.
     * @param input the input buffer.
     * @return the new buffer with the result.	
    */
    public final byte[] doFinal(byte[] input) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
      if (!initialised) {
        throw new IllegalStateException("Cipher in Illegal State.");
      }
      if (input != null) {
        return cipherSpi.engineDoFinal(input, 0, input.length);
      }
      throw new IllegalArgumentException("Input is null!"); 
    }
    
    /**
     * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part
     * operation.
     * @param input the input buffer.
     * @param inputOffset the offset in input where the input starts.
     * @param inputLen the input length.
     * @return the new buffer with the result.	
    */
    public final byte[] doFinal(byte[] input, int inputOffset, int inputLen) throws IllegalStateException, IllegalBlockSizeException, BadPaddingException {
      if (!initialised) {
        throw new IllegalStateException("Cipher in Illegal State."); 
      }	
      if (input == null) {
        throw new IllegalArgumentException("Input is null!"); 
      }
      // The input != null test is always true here because null was rejected just above. A
      // negative inputLen is not checked here and is passed on to the engine.
      if (inputOffset < 0 || (input != null && inputLen > (input.length -  inputOffset))) {
        throw new IllegalArgumentException("Illegal Arguments");  
      }
      return cipherSpi.engineDoFinal(input, inputOffset, inputLen);
    }
    
    /**
     * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part
     * operation.
     * @param input the input buffer.
     * @param inputOffset the offset in input where the input starts.
     * @param inputLen the input length.
     * @param output the buffer for the result.
     * @return the number of bytes stored in output.	
    */
    public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output) throws IllegalStateException, ShortBufferException, IllegalBlockSizeException, BadPaddingException  {
      if (!initialised) {
        throw new IllegalStateException("Cipher in Illegal State."); 
      }
      if (input == null) {
        throw new IllegalArgumentException("Input is null!"); 
      }
    // With this overload, the output is always written from offset 0.
    if (output != null && inputOffset >= 0 && (input != null && inputLen <= (input.length -  inputOffset))) {
      return cipherSpi.engineDoFinal(input, inputOffset, inputLen, output, 0);
	  } 
	  throw new IllegalArgumentException("Illegal Arguments");  
      
    }
    
    /**
     * Encrypts or decrypts data in a single-part operation, or finishes a multiple-part
     * operation.
     * @param input the input buffer.
     * @param inputOffset the offset in input where the input starts.
     * @param inputLen the input length.
     * @param output the buffer for the result.
     * @param outputOffset the offset in output where the result is stored.
     * @return the number of bytes stored in output.	
    */
    public final int doFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset) throws IllegalStateException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
      if (!initialised) {
        throw new IllegalStateException("Cipher in Illegal State");
      }
      if (input == null) {
        throw new IllegalArgumentException("Input is null!");
      }
      if (output != null && inputOffset >= 0 && outputOffset >= 0 && (input != null && inputLen <= (input.length -  inputOffset))) {
        return cipherSpi.engineDoFinal(input, inputOffset, inputLen, output, outputOffset);
      } else { 
        throw new IllegalArgumentException("Illegal arguments"); 
      }
    }	
      /**
      * This function converts the transformation to the respective cipher.
      * @param transformation the transformation name to lookup.
      * @param prov the provider to search
      * @exception NoSuchAlgorithmException is thrown in case the algorithm was not found.
      * @exception NoSuchPaddingException is thrown in case the padding was not found.
      */ 
      private static CipherSpi getImpl(String transformation, Provider prov) throws NoSuchAlgorithmException, NoSuchPaddingException {  
	      String my_transformation = transformation;
	      String my_algorithm = null;
	      String my_mode = null;
	      String my_padding = null;
	      CipherSpi my_spi = null;
	  	  String class_name = null;
	  	  // StringTokenizer skips empty tokens, so "alg//pad" splits into two tokens and is
	  	  // rejected as illegal.
	  	  StringTokenizer st = new StringTokenizer(my_transformation,"/");
		  if (st.hasMoreTokens()) {
		  	my_algorithm = st.nextToken();
		  }
	      if (st.hasMoreTokens()) {
	        my_mode = st.nextToken();
	      }
	      if (st.hasMoreTokens()) {
	        my_padding = st.nextToken();
	      }
	      if (my_algorithm == null) {  
	      	throw new IllegalArgumentException("Transformation is empty!");
	      }
	      if ((my_mode == null && my_padding!=null) || (my_mode != null && my_padding == null)) {
	      	throw new IllegalArgumentException("Illegal transformation: "+transformation);
	      }
	      // A bare algorithm name matches only the "Cipher.<alg>" property, with no mode or
	      // padding applied.
	      if (my_mode == null) {
	        class_name = (String) prov.getProperty("Cipher." +my_algorithm);
	        if (class_name == null) {
		    	throw new NoSuchAlgorithmException("The Provider "+prov.getName()+
	                "does not support Cipher."+my_algorithm);
		  	} 
		  	try {
		    	Class cls = (Class) Class.forName(class_name);
		    	my_spi = (CipherSpi) cls.newInstance();
	        	return my_spi;
		  	} catch(Exception ex) {
		    	throw new NoSuchAlgorithmException("Could not load the class "+class_name+" for the transformation "+transformation);  
		  	}  
	      }
	      class_name = (String) prov.getProperty("Cipher."+my_algorithm+"/"+my_mode+"/"+my_padding);
	  	  if (class_name != null) {
		  	try {
		    	Class cls = Class.forName(class_name);
		    	my_spi = (CipherSpi) cls.newInstance();
	        	return my_spi;
		  	} catch(Exception ex) {
		    	throw new NoSuchAlgorithmException("Could not load the class "+class_name+" for the transformation "+transformation);  
		  	}  
	      }
	      class_name = (String) prov.getProperty("Cipher."+my_algorithm+"/"+my_mode);
		  if (class_name != null) {
		  	try {
		    	Class cls = Class.forName(class_name);
		    	my_spi = (CipherSpi) cls.newInstance();
		  	} catch(Exception ex) {
		    	throw new NoSuchAlgorithmException("Could not load the class "+class_name+" for the transformation "+transformation);  
		  	}
		  	// The class is registered for the algorithm and mode only, so the requested padding
		  	// must be applied to it explicitly.
		  	my_spi.engineSetPadding(my_padding);
	        return my_spi;
	      }
	      class_name = (String) prov.getProperty("Cipher."+my_algorithm+"//"+my_padding);
	  	  if (class_name != null) {
		  	try {
		    	Class cls = Class.forName(class_name);
		    	my_spi = (CipherSpi) cls.newInstance();
		  	} catch(Exception ex) {
		    	throw new NoSuchAlgorithmException("Could not load the class "+class_name+" for the transformation "+transformation);  
		  	}
		  	my_spi.engineSetMode(my_mode);
	        return my_spi;
	      }
	      class_name = (String) prov.getProperty("Cipher."+my_algorithm);
	      if (class_name != null) {
		  	try {
		    	Class cls = Class.forName(class_name);
		    	my_spi = (CipherSpi) cls.newInstance();
		  	} catch(Exception ex) {
		    	throw new NoSuchAlgorithmException("Could not load the class "+class_name+" for the transformation "+transformation);  
		  	}
		  	my_spi.engineSetMode(my_mode);
		  	my_spi.engineSetPadding(my_padding);
	        return my_spi;
	      }
       throw new NoSuchAlgorithmException("The Provider "+prov.getName()+
                " does not support "+transformation);
    }
  }
