package app.inject;

/**
 * What InstanceFactory.create gives under this name in its own package (no file holds it; nothing
 * is called on it).
 */
public class UploadManager {
}
