/*
 * Groups images under one bucket name, with a count and the list of items in that bucket.
 */
package com.renmenia.pediatrics.utilities.image;

import java.util.List;

/**
 * 手机中图片的分类,包括每个具体图片的信息
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
