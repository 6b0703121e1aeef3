package obvatia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ABSNumberUtils {

    /**
     * Rounds half up to the given number of decimals, e.g. round(12.5, 0) gives 13.
     */
    public static double round(double value, int decimals) {
        // valueOf uses the double's shortest decimal string, so round(2.675, 2) gives 2.68.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
