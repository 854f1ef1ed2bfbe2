/*
 * Base for native-backed objects. The constructor asks native code for a handle keyed by the
 * runtime class name. A reference count starting at 1 is raised by __retain__, and __release__
 * destroys the handle once the count reaches 0.
 */
package cn.galvivo.renderer.library.foundation;

public class NativeObject {
	
	private long mNativeHandler;
	private int mRefCount = 0;

	public NativeObject() {
		mNativeHandler = createNativeObject(this.getClass().getName());
		mRefCount = 1;
	}
	
	/**
	 * Zeroing the handle makes repeated calls do nothing.
	 */
	public synchronized void __destroy__() {
		if (mNativeHandler != 0) {
			destroyNativeObject(this.getClass().getName(), mNativeHandler);
			mNativeHandler = 0;
		}
	}
	
	public void __release__() {
		mRefCount--;
		if (mRefCount <= 0) {
			__destroy__();
		}
	}
	
	public void __retain__() {
		mRefCount++;
	}

	public long getNativeHandler() {
		return mNativeHandler;
	}
	
	public static native long createNativeObject(String className);

	public static native void destroyNativeObject(String className, long data);
}
