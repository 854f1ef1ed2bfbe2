package cn.galvivo.host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's run listener: before the first test, names the VM as Android's ("Dalvik"), as on a
 * device, so that Retrofit picks its Android platform and hands each answer to the app's callback
 * on the main looper (the JVM's name would have the answers arrive on OkHttp's threads).
 */
public class AndroidVmName extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        System.setProperty("java.vm.name", "Dalvik");
    }
}
