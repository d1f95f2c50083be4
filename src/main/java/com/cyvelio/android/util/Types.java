/*
 * Groups integer constant sets for email kinds, contact info kinds and serialization options, plus
 * a serializable key-value pair whose string form is that of its value.
 */
package com.cyvelio.android.util;

import java.io.Serializable;

/**
 * Contains useful types used in the implementation.
 * 
 */
public class Types {
	public static final class TEmailType {
		public static final int EFeedbackEmail = 0;
		public static final int EErrorEmail = 1;
		public static final int ELocationEmail = 2;
	}

	public static final class TContactInfoType {
		public static final int None = -1;
		public static final int Phone = 0;
		public static final int EMail = 1;
		public static final int Url = 2;
	}

	/**
	 * ELight and ENoIcon are separate bits, so they can be combined with OR; EDefault sets
	 * neither.
	 */
	public static final class TSerializationOpts {
		public static final int EDefault = 0x00;
		public static final int ELight = 0x01;
		public static final int ENoIcon = 0x02;
	}

	public static class TKeyValue<K, V> implements Serializable {

		public K key;
		public V value;

		public TKeyValue(K key, V value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public String toString() {
			// With a null value it falls back to the inherited Object form.
			if (value != null)
				return value.toString();

			return super.toString();
		}
	}
}
