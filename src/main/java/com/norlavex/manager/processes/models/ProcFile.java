/*
 * Holds a file's path together with its text, which is read once when the object is built, and
 * carries both through an Android Parcel. The parcel constructor rebuilds the object from the
 * stored path and text without reading the disk again, so content stays a snapshot of the file as
 * it was first read.
 */
package com.norlavex.manager.processes.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable{
	
	private static final long serialVersionUID = 1L;
	
	public static final Parcelable.Creator<ProcFile> CREATOR = new Creator<ProcFile>(){
		@Override
		public ProcFile createFromParcel(Parcel source) {
			return new ProcFile(source);
		}

		@Override
		public ProcFile[] newArray(int size) {
			return new ProcFile[size];
		}
	};

	public final String content;
	
	/**
	 * Reads the whole file and joins its lines with '\n' without adding a trailing newline, so
	 * lines "a" and "b" become "a\nb" and an empty file gives "".
	 */
	protected static String readFile(String filePath) throws IOException {
		StringBuilder fileContents = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		try {
			String first = reader.readLine();
			fileContents.append(first == null ? "" : first);
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				fileContents.append('\n').append(line);
			}
		} finally {
			reader.close();
		}
		return fileContents.toString();
	}

	protected ProcFile(String filePath) throws IOException {
		super(filePath);
		content = readFile(filePath);
	}
	
	/**
	 * Reads the strings in the order writeToParcel writes them: the path first, then the content.
	 */
	protected ProcFile(Parcel source){
		super(source.readString());
		content = source.readString();
	}
	
	/**
	 * Reports the character count of the cached text, not the file's size on disk.
	 */
	@Override
	public long length(){
		return content.length();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.getAbsolutePath());
		dest.writeString(this.content);
	}
}
