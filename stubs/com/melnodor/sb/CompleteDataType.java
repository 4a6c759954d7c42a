// Stand-in for the stream engine's API: only the member this project calls.
package com.melnodor.sb;

public class CompleteDataType {

	private final String name;

	private CompleteDataType(String name) {
		this.name = name;
	}

	public static CompleteDataType forString() {
		return new CompleteDataType("string");
	}

	@Override
	public String toString() {
		return name;
	}
}
