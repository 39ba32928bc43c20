/*
 * Serializable record of one image: its id, thumbnail and full paths, and whether it is currently
 * selected.
 */
package com.renmenia.pediatrics.utilities.image;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
