/*
 * Sorts tables in ascending order by number: a table name that is all digits after trimming is
 * used before the table number, so the name " 7" sorts as 7.
 */
package sk.zalriro.kassandra.util;

import java.util.Comparator;

import sk.zalriro.kassandra.model.TableOnArea;

public class TableOrderComparator implements Comparator<TableOnArea> {

	@Override
	public int compare(TableOnArea lhs, TableOnArea rhs) {
		
		int lhsNum = getNumber(lhs);
		
		int rhsNum = getNumber(rhs);
		
		// An explicit comparison avoids the overflow that lhsNum - rhsNum could produce.
		return lhsNum>rhsNum ? 1 : (lhsNum==rhsNum?0:-1);  
	}
	
	public static int getNumber(TableOnArea toa) {
		int ret;
		
		if (toa.getTableName()!=null && !toa.getTableName().trim().isEmpty() && StringUtils.isNumeric(toa.getTableName().trim())) {
			ret = Integer.valueOf(toa.getTableName().trim());
		} else 
			ret = toa.getTableNumber();
		
		return ret;
	}
	
}
