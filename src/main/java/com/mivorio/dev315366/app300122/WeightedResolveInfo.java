/*
 * Pairs a ResolveInfo with a float weight so entries can be sorted heaviest first. Comparison,
 * equality and hash all use only the weight, so two entries with the same weight are equal
 * whatever they resolve to.
 */
package com.mivorio.dev315366.app300122;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo
    implements Comparable
{

    public final android.content.pm.ResolveInfo resolveInfo;
    /**
     * hashCode and equals read this field, so it must not change while the object sits in a
     * hash-based collection.
     */
    public float weight;
    final com.mivorio.dev315366.app300122.ResolveInfoSorter owner;

    public WeightedResolveInfo(com.mivorio.dev315366.app300122.ResolveInfoSorter resolveinfosorter, ResolveInfo resolveinfo)
    {
        owner = resolveinfosorter;
        resolveInfo = resolveinfo;
    }

    public int compareTo(Object obj)
    {
        WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)obj;
        // Subtracts this weight's raw bits from the other's, so heavier entries come first; for
        // non-negative floats the bits order like the values, e.g. 2.0f (0x40000000) sorts before
        // 1.0f (0x3F800000).
        return Float.floatToIntBits(weightedresolveinfo.weight) - Float.floatToIntBits(weight);
    }

    public boolean equals(Object obj)
    {
        boolean flag;
        if(this == obj)
        {
            flag = true;
        } else
        {
            if(obj == null)
                return false;
            if(getClass() != obj.getClass())
                return false;
            WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo)obj;
            if(Float.floatToIntBits(weight) != Float.floatToIntBits(weightedresolveinfo.weight))
                return false;
            flag = true;
        }
        return flag;
    }

    public int hashCode()
    {
        // Consistent with equals, since both use only the weight's bit pattern.
        return 31 + Float.floatToIntBits(weight);
    }

    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append((new StringBuilder("resolveInfo:")).append(resolveInfo.toString()).toString());
        // BigDecimal prints the float's exact binary value, so a weight of 0.1f shows as
        // 0.100000001490116119384765625.
        stringbuilder.append((new StringBuilder("; weight:")).append(new BigDecimal(weight)).toString());
        stringbuilder.append("]");
        return stringbuilder.toString();
    }
}
