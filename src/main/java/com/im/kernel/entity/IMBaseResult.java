package com.im.kernel.entity;

/**
 * Serializable generic outcome that pairs a success flag with either a message or a payload t.
 */
public class IMBaseResult<T> implements java.io.Serializable{
	private static final long serialVersionUID = 6815759053554452445L;

	public boolean isSucceed;

	public String message;

	public T t;

	/**
	 * For message-only results; t stays null.
	 */
	public IMBaseResult(boolean isSucceed, String message) {
		this.message = message;
		this.isSucceed = isSucceed;
	}

	/**
	 * For payload results; message stays null.
	 */
	public IMBaseResult(boolean isSucceed, T t) {
		this.t = t;
		this.isSucceed = isSucceed;
	}
}
