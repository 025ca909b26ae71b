/*
 * Callback that receives the position of the photo tapped in the index.
 */
package com.mivorio.dev674155.app779335;

/**
 * Told which photo of the index was tapped.
 */
public interface PhotoSelectionListener {
    void onPhotoSelected(int index);
}
