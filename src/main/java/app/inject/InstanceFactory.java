/*
 * Declares one factory method that takes a Class object and returns an UploadManager.
 */
package app.inject;

public interface InstanceFactory {

    UploadManager create(Class<?> paramClass);

}
