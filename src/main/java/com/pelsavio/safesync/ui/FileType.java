package com.pelsavio.safesync.ui;

/**
 * Three file kinds: normal files, photos and videos.
 */
enum FileType {
    File_Normal,
    File_Photo,
    File_Video
}
