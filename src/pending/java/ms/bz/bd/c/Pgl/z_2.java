/*
 * Loads a class whose name is built at run time by pgla.a from a key and a byte array, then finds
 * a public no-argument method whose name is built the same way. It calls that method with no
 * receiver and returns its value as a Long. The parameters j, str and obj are not used.
 */
package ms.bz.bd.c.Pgl;

import java.lang.reflect.Method;

final class z_2 extends pblz.pgla {
    @Override
    public final Object xc(long j, String str, Object obj) throws Throwable {
        try {
            Method declaredMethod;
            String name = (String) com.volcengine.mobsecBiz.matrix.pgla.a(16777217, 0, 0L, "457868", new byte[]{(byte) 38, (byte) 56, (byte) 73, (byte) 2, (byte) 11, (byte) 54, (byte) 35, (byte) 17, (byte) 98, (byte) 105, (byte) 43, (byte) 52, (byte) 65, (byte) 2, (byte) 4, (byte) 32, (byte) 53, (byte) 7, (byte) 99, (byte) 107, (byte) 107, (byte) 36, (byte) 65, (byte) 66, (byte) 26, (byte) 32, (byte) 37, (byte) 90, (byte) 107, (byte) 100, (byte) 107, (byte) 26, (byte) 119, (byte) 110});
            Class cls = Class.forName(name);

            name = (String) com.volcengine.mobsecBiz.matrix.pgla.a(16777217, 0, 0L, "2071bc", new byte[]{(byte) 34});
            Class[] clsArr = new Class[0];
            declaredMethod = cls.getMethod(name, clsArr);


            Method method;

            Object result;
            if(declaredMethod != null){
                method = declaredMethod;
                // A null receiver means the method must be static; a result that is not a Long
                // throws ClassCastException, which the catch below turns into a null return.
                result = (Long) method.invoke(null, new Object[0]);
            }else
                result = null;

            return result;
        } catch (Throwable unused) {
        }

        return null;
    }

    public z_2() {
    }
}
