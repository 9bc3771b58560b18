/*
 * Orders row maps by the string under sortKey, with the rule picked by sortType: "date" puts later
 * dates first, "ascending" and "descending" compare numbers after stripping commas, and any other
 * type uses plain string order. Each parsing branch falls back to string order when a value does
 * not parse. compare writes the firstNumber and secondNumber fields and may store a default
 * dateFormat, so those fields keep state from the last call.
 */
package app.section.list;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RecordComparator<T> implements Comparator<T> {

    public String sortKey;
    public String sortType;
    public String firstNumber;
    public String secondNumber;
    public String dateFormat;

    public RecordComparator(String sortKey, String sortType)
    {
        this.sortKey=sortKey;
        this.sortType=sortType;
    }

    public RecordComparator(String sortKey, String sortType,String dateFormat)
    {
        this.sortKey=sortKey;
        this.sortType=sortType;
        this.dateFormat=dateFormat;
    }

    @Override
    public int compare(Object a, Object b) {

        if(a != null && b != null) {
            HashMap<String,String> rowA = (HashMap<String,String>) a;
            HashMap<String,String> rowB = (HashMap<String,String>) b;

            if("date".equalsIgnoreCase(sortType)) {
                // Without a format, "MM/dd/yyyy" is stored for this and later calls;
                // SectionFragment passes "MMMM yyyy", as in "March 2021".
                dateFormat= dateFormat == null ? "MM/dd/yyyy" : dateFormat;
                Date sortDateA, sortDateB;
                try {
                    SimpleDateFormat sdfA = new SimpleDateFormat(dateFormat, Locale.US);
                    sortDateA = sdfA.parse(rowA.get(sortKey));

                    SimpleDateFormat sdfB = new SimpleDateFormat(dateFormat, Locale.US);
                    sortDateB = sdfB.parse(rowB.get(sortKey));
                }catch(Exception ex)
                {
                    // If either date fails to parse, the pair is ordered as ascending strings.
                    return rowA.get(sortKey).compareTo(rowB.get(sortKey));
                }
                // Operands are swapped, so "March 2021" sorts before "January 2021".
                return sortDateB.compareTo(sortDateA);
            }else if("ascending".equalsIgnoreCase(sortType)){
                try {
                    firstNumber = rowA.get(sortKey);
                    // Removing commas lets "1,250" parse as 1250.0, which sorts after "999"
                    // numerically though before it as a string.
                    firstNumber = firstNumber.replaceAll(",", "");

                    secondNumber = rowB.get(sortKey);
                    secondNumber = secondNumber.replaceAll(",", "");

                    return Float.valueOf(firstNumber.toString()).compareTo(Float.valueOf(secondNumber.toString()));
                }catch(Exception ex)
                {
                    return rowA.get(sortKey).compareTo(rowB.get(sortKey));
                }
            }else if("descending".equalsIgnoreCase(sortType)){
                try {
                    firstNumber = rowA.get(sortKey);
                    firstNumber = firstNumber.replaceAll(",", "");

                    secondNumber = rowB.get(sortKey);
                    secondNumber = secondNumber.replaceAll(",", "");

                    return Float.valueOf(secondNumber.toString()).compareTo(Float.valueOf(firstNumber.toString()));
                }catch(Exception ex)
                {
                    // A value that does not parse as a float falls back to reverse string order.
                    return rowB.get(sortKey).compareTo(rowA.get(sortKey));
                }
            }else {
                return rowA.get(sortKey).compareTo(rowB.get(sortKey));
            }

        }else {
            // A null on either side makes the pair compare equal.
            return 0;
        }

    }

    @Override
    public boolean equals(Object arg0) {
        return super.equals(arg0);
    }

    @Override
    public int hashCode() {
        // Every instance hashes to 0, while equals keeps Object identity.
        return 0;
    }
}
