/*
 * Names three file kinds (normal, photo and video) and attaches no data or behavior to them.
 */
package com.pelsavio.safesync.model;

public enum FileType {
    File_Normal,
    File_Photo,
    File_Video
}
