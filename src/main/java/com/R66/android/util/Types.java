/*
 * Holds a serializable key-value pair and integer constants for contact info types, email kinds
 * and serialization options.
 */
package com.R66.android.util;

import java.io.Serializable;

public class Types {
	public static class TKeyValue<K, V> implements Serializable {
		public TKeyValue(K key, V value) {
			this.key = key;
			this.value = value;
		}
		public K key;
		public V value;
		@Override
		public String toString() {			
			// Displays the value, falling back to the default Object representation when the value
			// is null.
			return (this.value != null ? this.value.toString() : super.toString());
		}		
	}
	
	/**
	 * Constant holders; the values are plain ints compared directly, not enum members.
	 */
	public static final class TContactInfoType {
		public static final int None = -1;
		public static final int Phone = 0;
		public static final int EMail = 1;
		public static final int Url = 2;
	}
	
	public static final class TEmailType {
		public static final int EFeedbackEmail = 0;
		public static final int EErrorEmail = 1;
		public static final int ELocationEmail = 2;
	}
	
	public static final class TSerializationOpts {
		public static final int EDefault = 0;
		public static final int ELight = 1;
		public static final int ENoIcon = 2;
	}
}
