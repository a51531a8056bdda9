/*
 * Orders ServiceItems by full class name using String.compareTo, which is case-sensitive. As a raw
 * Comparator it casts both arguments, so anything that is not a ServiceItem throws
 * ClassCastException.
 */
package jp.telvotix.imxs.servicekiller;

import java.util.Comparator;

public class ServiceNameComparator implements Comparator {
	public int compareByClassName( ServiceItem a, ServiceItem b ){
		return a.getClassName().compareTo(b.getClassName());
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return 
				compareByClassName( (ServiceItem)lhs, (ServiceItem)rhs );
	}

}
