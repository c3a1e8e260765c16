package com.brarotra.sdk.internal.upload;

/**
 * Hears the outcome of {@link ImageUploader#upload}.
 */
public interface UploadListener {

    void onSuccess();

    void onFailure();
}
