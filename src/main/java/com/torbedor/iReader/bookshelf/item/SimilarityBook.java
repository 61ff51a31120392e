/*
 * Parcelable book record (id, name, type, cover path) passed between screens in arguments and
 * activity results. The Parcel constructor must read the four fields in exactly the order
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package com.torbedor.iReader.bookshelf.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 书架上的一本书，页面参数与选书结果都用它传递
 */
public class SimilarityBook implements Parcelable {

    public int bookId;

    public String bookName;

    /**
     * 26、27 为有声书
     */
    public int bookType;

    /**
     * 封面地址
     */
    public String bookCoverPath;

    public SimilarityBook() {
    }

    protected SimilarityBook(Parcel in) {
        bookId = in.readInt();
        bookName = in.readString();
        bookType = in.readInt();
        bookCoverPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // 顺序与读取保持一致
        dest.writeInt(bookId);
        dest.writeString(bookName);
        dest.writeInt(bookType);
        dest.writeString(bookCoverPath);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special content flags are reported.
        return 0;
    }

    public static final Creator<SimilarityBook> CREATOR = new Creator<SimilarityBook>() {
        @Override
        public SimilarityBook createFromParcel(Parcel in) {
            return new SimilarityBook(in);
        }

        @Override
        public SimilarityBook[] newArray(int size) {
            return new SimilarityBook[size];
        }
    };
}
