// Stands in for the ImagePicker library: a small replacement written for this project.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

/** One picked picture. */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Absolute path of the picture file. */
    public String path;
}
