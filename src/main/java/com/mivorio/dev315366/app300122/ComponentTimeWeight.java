/*
 * Immutable value of a component, a time and a float weight, with field-by-field equality. The
 * string constructor uses ComponentName.unflattenFromString, which returns null for a string it
 * cannot parse, so activity may be null and equals and hashCode allow for it.
 */
package com.mivorio.dev315366.app300122;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ComponentTimeWeight {

	public final ComponentName activity;
	public final long time;
	public final float weight;

	public ComponentTimeWeight(ComponentName activity, long time, float weight) {

		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}

	public ComponentTimeWeight(String activity, long time, float weight) {

		this(ComponentName.unflattenFromString(activity), time, weight);
	}

	@Override
	public final boolean equals(Object obj) {
		
		if (this == obj) {
			
			return true;
		}
		
		if (obj == null) {
			
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			
			return false;
		}
	
		ComponentTimeWeight other = (ComponentTimeWeight) obj;
		
		if (this.activity == null) {
			
			if (other.activity != null) {
				
				return false;
			}
			
		} else if (!this.activity.equals(other.activity)) {
			
			return false;
		}
		
		if (this.time != other.time) {
			
			return false;
		}
		
		// Comparing raw bits makes NaN equal to NaN and 0.0f unequal to -0.0f, consistent with
		// hashCode.
		if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
			
			return false;
		}
		
		return true;
	}

	@Override
	public final int hashCode() {
		
		final int prime = 31;
		int hash = 1;
		
		hash *= prime;
		hash += this.activity == null ? 0 : this.activity.hashCode();
		
		hash *= prime;
		// This folds the high 32 bits into the low ones, and the compound += narrows the long sum
		// back to int.
		hash += (this.time ^ (this.time >>> 32));
		
		hash *= prime;
		hash += Float.floatToIntBits(this.weight);
		
		return hash;
	}
	
	@Override
	public final String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("[");
		sb.append("; activity:").append(this.activity);
		sb.append("; time:").append(this.time);
		// BigDecimal prints the float's exact binary value, so 0.1f shows as
		// 0.100000001490116119384765625.
		sb.append("; weight:").append(new BigDecimal(this.weight));
		sb.append("]");
		
		return sb.toString();
	}
}
