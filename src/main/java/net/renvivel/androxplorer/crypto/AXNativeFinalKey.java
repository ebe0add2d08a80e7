/*
 * Transforms a master key by passing the seed, key and round count, in that order, to a native
 * method, calling NativeLibrary.init() before every call.
 */
package net.renvivel.androxplorer.crypto;

public class AXNativeFinalKey extends FinalKey {
	 private static native byte[] nativeTransformMasterKey(byte[] masterKeyEncodedSalt, byte[] cridransformSeed, int numKeyEncRound);
	    
		@Override
	    public final byte[] transformMasterKey(byte[] pKeySeed, byte[] pKey32, final int rounds) {
	    	NativeLibrary.init();
	    	return nativeTransformMasterKey(pKeySeed, pKey32, rounds);
	    }

}
