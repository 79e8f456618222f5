package eu.fenvilix.mrsellchests.mrultimatelibrary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * Minecraft version auto-detection.
 * Supports both calendar format (26.1) and legacy format (1.xx.x).
 */
public class MrLibVersionDetector {
    
    /**
     * Matches text such as "(MC: 1.21.1)" or "(MC: 26.1)"; the patch group is optional.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\\(MC: (\\d+)\\.(\\d+)(?:\\.(\\d+))?\\)");
    
    // Cached values
    private static String cachedVersion = null;
    /**
     * Holds two or three numbers, or stays null when the version text does not match.
     */
    private static int[] cachedVersionParts = null;
    
    /**
     * Get full version string from server.
     * 
     * @return the server's full version string as reported by Bukkit
     */
    public static String getFullVersion() {
        return Bukkit.getVersion();
    }
    
    /**
     * Get Minecraft version.
     * 
     * @return version string (e.g., "1.21.1" or "26.1")
     */
    public static String getVersion() {
        // Once set, "Unknown" is also cached, so a failed parse is not retried here.
        if (cachedVersion != null) return cachedVersion;
        
        parseVersion();
        if (cachedVersionParts == null) {
            cachedVersion = "Unknown";
        } else if (cachedVersionParts.length > 2) {
            cachedVersion = cachedVersionParts[0] + "." + cachedVersionParts[1] + "." + cachedVersionParts[2];
        } else {
            cachedVersion = cachedVersionParts[0] + "." + cachedVersionParts[1];
        }
        
        return cachedVersion;
    }
    
    /**
     * Get major version number.
     * For legacy format (1.xx.x), returns the middle number.
     * For calendar format (26.x.x), returns the first number.
     * 
     * @return major version number
     */
    public static int getMajorVersion() {
        parseVersion();
        if (cachedVersionParts == null) return 0;
        
        // "Major" means the first number in the new scheme and the second in the old one, so 26
        // and 21 are compared on different positions.
        if (isNewVersionScheme()) {
            return cachedVersionParts[0]; // 26.1 -> 26
        } else {
            return cachedVersionParts[1]; // 1.21.1 -> 21
        }
    }
    
    /**
     * Get minor version number.
     * 
     * @return minor version number
     */
    public static int getMinorVersion() {
        parseVersion();
        if (cachedVersionParts == null) return 0;
        
        if (isNewVersionScheme()) {
            return cachedVersionParts.length > 1 ? cachedVersionParts[1] : 0;
        } else {
            // For 1.21.1 this gives 1; for 26.1 the minor is 1.
            return cachedVersionParts.length > 2 ? cachedVersionParts[2] : 0;
        }
    }
    
    /**
     * Get patch version number.
     * 
     * @return patch version number
     */
    public static int getPatchVersion() {
        parseVersion();
        if (cachedVersionParts == null) return 0;
        // Always the third number, so on the new scheme this is also the minor's follower, e.g.
        // 26.1.2 gives 2.
        return cachedVersionParts.length > 2 ? cachedVersionParts[2] : 0;
    }
    
    /**
     * Check if this is the new version scheme (first number other than 1, e.g. 26.1).
     * 
     * @return true if using the new scheme
     */
    public static boolean isNewVersionScheme() {
        parseVersion();
        if (cachedVersionParts == null) return false;
        // Any first number other than 1 counts as the new scheme.
        return cachedVersionParts[0] != 1;
    }
    
    // ==================== VERSION CHECKS ====================
    
    /**
     * Check if running on 1.19.x.
     */
    public static boolean is1_19() {
        return !isNewVersionScheme() && getMajorVersion() == 19;
    }
    
    /**
     * Check if running on 1.20.x.
     */
    public static boolean is1_20() {
        return !isNewVersionScheme() && getMajorVersion() == 20;
    }
    
    /**
     * Check if running on 1.21.x.
     */
    public static boolean is1_21() {
        return !isNewVersionScheme() && getMajorVersion() == 21;
    }
    
    /**
     * Check if running on 26.x (new calendar versioning).
     */
    public static boolean is26() {
        return isNewVersionScheme() && getMajorVersion() == 26;
    }
    
    /**
     * Check if running at least specified major version.
     * 
     * @param major major version to check
     * @return true if current version >= specified
     */
    public static boolean isAtLeast(int major) {
        if (isNewVersionScheme()) {
            // On the new scheme, any requested major under 24 is treated as an old version and is
            // always met.
            if (major < 24) return true; // Legacy versions are older
            return getMajorVersion() >= major;
        } else {
            return getMajorVersion() >= major;
        }
    }
    
    /**
     * Check if running at least specified major.minor version.
     * 
     * @param major major version to check
     * @param minor minor version to check
     * @return true if current version >= specified
     */
    public static boolean isAtLeast(int major, int minor) {
        if (!isAtLeast(major)) return false;
        // For 1.21.1, isAtLeast(20, 5) is true because 21 is greater than 20, whatever the minor.
        if (getMajorVersion() > major) return true;
        return getMinorVersion() >= minor;
    }
    
    /**
     * Check if running at least specified version.
     * 
     * @param major major version to check
     * @param minor minor version to check
     * @param patch patch version to check
     * @return true if current version >= specified
     */
    public static boolean isAtLeast(int major, int minor, int patch) {
        if (!isAtLeast(major, minor)) return false;
        if (getMajorVersion() > major) return true;
        if (getMinorVersion() > minor) return true;
        return getPatchVersion() >= patch;
    }
    
    /**
     * Check if running within a version range.
     * 
     * @param minMajor minimum major version (inclusive)
     * @param maxMajor maximum major version (inclusive)
     * @return true if current version is within range
     */
    public static boolean isInRange(int minMajor, int maxMajor) {
        // Compares raw majors, so the old and new schemes are mixed: 21 and 26 both fall in the
        // range 19 to 30.
        int v = getMajorVersion();
        return v >= minMajor && v <= maxMajor;
    }
    
    /**
     * Check if the version is supported (1.19 - 1.21.9 or 26.1+).
     */
    public static boolean isSupported() {
        parseVersion();
        if (cachedVersionParts == null) return false;
        
        if (isNewVersionScheme()) {
            // Only 26.1+ is supported for new versions
            return isAtLeast(26, 1);
        } else {
            // Legacy 1.19 - 1.21.9 are supported
            int major = getMajorVersion();
            // For example, 1.21.9 is supported and 1.21.10 is not; 1.18 and 1.22 are rejected.
            if (major < 19 || major > 21) return false;
            if (major == 21 && getMinorVersion() > 9) return false;
            return true;
        }
    }
    
    // ==================== HELPER METHODS ====================
    
    /**
     * Get version as comparable number.
     * For legacy format (1.21.1), returns 1021001.
     * For new format (26.1), returns 26001000.
     */
    public static int getVersionNumber() {
        parseVersion();
        if (cachedVersionParts == null) return 0;
        // 1.21.1 gives 1*1000000 + 21*1000 + 1 = 1021001; this only orders correctly while each
        // part stays under 1000.
        return cachedVersionParts[0] * 1000000 + cachedVersionParts[1] * 1000 + 
               (cachedVersionParts.length > 2 ? cachedVersionParts[2] : 0);
    }
    
    /**
     * Parse version from Bukkit.
     */
    private static void parseVersion() {
        // Parsed once; clearCache must run before a new detection.
        if (cachedVersionParts != null) return;
        
        String version = Bukkit.getVersion();
        Matcher m = VERSION_PATTERN.matcher(version);
        
        if (m.find()) {
            int a = Integer.parseInt(m.group(1));
            int b = Integer.parseInt(m.group(2));
            String patchStr = m.group(3);
            
            if (patchStr != null) {
                cachedVersionParts = new int[]{ a, b, Integer.parseInt(patchStr) };
            } else {
                cachedVersionParts = new int[]{ a, b };
            }
        }
    }
    
    /**
     * Clear cache and re-detect version.
     */
    static void clearCache() {
        // Both caches must be cleared together, or getVersion would keep returning the old string.
        cachedVersion = null;
        cachedVersionParts = null;
    }
}
