package com.torbedor.iReader.bookshelf.cover;

/**
 * 封面动画，ImageLoadCallback 的动画回调以它为参数
 */
public class BookAnimation {
}
