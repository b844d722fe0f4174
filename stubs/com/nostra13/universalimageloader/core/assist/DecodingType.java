// Stand-in for Universal Image Loader (no served version has this API): how an image is decoded.
package com.nostra13.universalimageloader.core.assist;

public enum DecodingType { FAST, MEMORY_SAVING }
