/*
 * Receives a taken photo as a byte array through one callback.
 */
package unnamed;

public interface CameraListener {
    void onPhotoTaken(byte[] resultByte);
}
