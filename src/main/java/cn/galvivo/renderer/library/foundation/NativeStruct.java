/*
 * Native-backed struct whose handle is either created from the runtime class name or adopted from
 * a caller-supplied long. The handle is freed by __destroy, which finalization also calls.
 */
package cn.galvivo.renderer.library.foundation;

public class NativeStruct {

	private long mNativeHandler;
	
	public NativeStruct() {
		mNativeHandler = createNativeStruct(this.getClass().getName());
	}
	
	/**
	 * Resetting the handle to 0 means the later finalizer call skips the native free.
	 */
	public synchronized void __destroy() {
		if (mNativeHandler != 0) {
			destroyNativeStruct(this.getClass().getName(), mNativeHandler);
			mNativeHandler = 0;
		}
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
		__destroy();
	}

	public long getNativeHandler() {
		return mNativeHandler;
	}
	
	public NativeStruct(long nativeHandler) {
		mNativeHandler = nativeHandler;
	}
	
	public static native long createNativeStruct(String className);
	
	public static native void destroyNativeStruct(String className, long data);
}
