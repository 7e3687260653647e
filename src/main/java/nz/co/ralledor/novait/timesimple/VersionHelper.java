package nz.co.ralledor.novait.timesimple;

/**
 * Compares dotted numeric versions segment by segment as integers, so "1.10" is greater than
 * "1.9". Returns negative, zero or positive. Every segment must parse as an int, otherwise
 * parseInt throws.
 */
class VersionHelper {
    @SuppressWarnings("ConstantConditions")
    static int compare(String versionA, String versionB) {
        if (versionA.equals(versionB)) return 0;

        int ret;
        int iA = 0, iB = 0, endA, endB;
        while (true) {
            endA = versionA.indexOf('.', iA);
            endB = versionB.indexOf('.', iB);

            Integer a, b;
            a = Integer.parseInt(endA < 0 ? versionA.substring(iA) : versionA.substring(iA, endA));
            b = Integer.parseInt(endB < 0 ? versionB.substring(iB) : versionB.substring(iB, endB));
            ret = a.compareTo(b);

            // indexOf gave -1 at the last segment, so the index becomes 0; the loop ends on that,
            // or on the first unequal segment.
            iA = endA + 1;
            iB = endB + 1;
            if ((ret != 0) || (iA <= 0) || (iB <= 0)) {
                break; // one version is at an END (or both ARE)
            }
        }

        // one version is at an END (or both ARE)
        if (ret == 0) {
            // Trailing zero segments are ignored: "1.2" vs "1.2.0" gives 0, while "1.2" vs "1.2.1"
            // gives -1.
            if (iA > iB) {
                // B is at an END, A isn't. A is bigger
                // unless there are actual non-zero values in A
                //
                return containsNonZeroValue(versionA, iA) ? 1 : 0;

            } else if (iA < iB) {
                // A is at an END, B isn't. B is bigger
                // unless there are actual non-zero values in B
                //
                return containsNonZeroValue(versionB, iB) ? -1 : 0;
            }
        }

        // difference in digits, or versions are indeed equal!
        return ret;
    }

    /**
     * True if any character from indexFrom on is neither '0' nor '.', i.e. some remaining segment
     * is non-zero.
     */
    private static boolean containsNonZeroValue(String version, int indexFrom) {
        for (int i = indexFrom; i < version.length(); i++) {
            char ch = version.charAt(i);
            if (ch != '0' && ch != '.') {
                return true;
            }
        }

        return false;
    }
}
