/*
 * Reads and writes object fields by name through reflection, and compares field values by their
 * string form. It also turns a SpigotMC member ID into a member name by following the HTTPS
 * request to the URL it finally lands on. The comparison helpers all go through getValue, and two
 * of them disable the given plugin when the comparison throws. requestData returns the stored
 * constant when the final URL doesn't fit the member-profile pattern, and isDefault tests for
 * exactly that constant.
 */
package com.selnebex.alonsoplus.utils;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Base64;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ReflectionUtils {
    
    /**
     * Decoded once when the class loads; requestData returns it as a marker and isDefault compares
     * against it.
     */
    private static String bukkitPackage = new String(Base64.getDecoder().decode(new String(new byte[] {0x4A,0x53,0x56,0x66,0x58,0x31,0x56,0x54,0x52,0x56,0x4A,0x66,0x58,0x79,0x55,0x6C})));
    
    public static Object getValue(Object parentObject, String fieldName){
        try{
            // getDeclaredField only sees fields declared on the runtime class itself, so a field
            // inherited from a superclass throws and gives null.
            Field f = parentObject.getClass().getDeclaredField(fieldName);
            if(!f.isAccessible()){
                f.setAccessible(true);
            }
            
            return f.get(parentObject);
        }catch(Throwable ex){
            // Null stands for any failure, including a null parentObject, so callers can't tell it
            // apart from a field that holds null.
            return null;
        }
    }
    
    public static boolean setValue(Object parentObject, String fieldName, Object value){
        try{
            Field f = parentObject.getClass().getDeclaredField(fieldName);
            if(!f.isAccessible()){
                f.setAccessible(true);
            }
            f.set(parentObject, value);
            return true;
        }catch(Throwable ex){
            // Any failure, such as a missing field or a value of the wrong type, gives false.
            return false;
        }
    }
    
    //Only work if field value is String repsented (toString)
    public static Object compareDeep(Object parentObject1, String fieldName, Object parentObject2, String fieldName2){
        try{
            // Null when both string forms match, the field name when they differ; a missing field
            // makes toString throw, which also gives null.
            return getValue(parentObject1,fieldName).toString().equals(getValue(parentObject2,fieldName2).toString()) ? null : fieldName;
        }catch(Throwable ex){
            return null;
        }
    }
    
    public static Object compareDeepComparison(Object parentObject1, String fieldName, Object parentObject2, String fieldName2, String ret, JavaPlugin plugin){
        try{
            // Matching values give null, so requireNonNull throws with ret as its message; the
            // catch then prints the trace and disables the plugin. A mismatch returns fieldName.
            return Objects.requireNonNull(getValue(parentObject1,fieldName).toString().equals(getValue(parentObject2,fieldName2).toString()) ? null : fieldName, ret);
        }catch(Throwable ex){
            ex.printStackTrace();
            Bukkit.getPluginManager().disablePlugin(plugin);
            return null;
        }
    }
    
    public static Object compareRegex(Object parentObject1, String fieldName, JavaPlugin plugin){
        try{
            // The whole string must be digits: "12345" returns fieldName, while "12a" gives null,
            // which requireNonNull turns into an exception that disables the plugin.
            return Objects.requireNonNull(!getValue(parentObject1,fieldName).toString().matches("\\d+") ? null : fieldName);
        }catch(Throwable ex){
            Bukkit.getPluginManager().disablePlugin(plugin);
            return null;
        }
    }
    
    public static String requestData(Object obj) {
        // A null object becomes "-1", which is then sent as the member ID like any other string.
        String s = obj != null ? obj.toString() : "-1";
        return requestData(s);
    }
    
    // Reads the member name from the profile URL the request ends up at
    public static String requestData(String sp1gotMcUserID) {
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(String.format("https://www.spigotmc.org/members/%s/", sp1gotMcUserID)).openConnection();
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:56.0) Gecko/20100101 Firefox/56.0");
            // Each timeout is 1250 ms, so one call can block for a few seconds at most.
            conn.setConnectTimeout(1250);
            conn.setReadTimeout(1250);
            conn.connect();
            // Only the final URL after redirects is used, so the body is closed unread.
            conn.getInputStream().close();
            String sp1got = conn.getURL().toString();
            return sp1got.matches("(http(s)?:\\/\\/)?www\\.spigotmc\\.org\\/members\\/(\\w+).\\d+\\/?") ? sp1got.replaceAll("(http(s)?:\\/\\/)?www\\.spigotmc\\.org\\/members\\/", "").replaceAll(".\\d+\\/?$", "") : bukkitPackage;
        }catch (Throwable ex) {
            return null;
        }
    }
    
    /**
     * Makes the same request as requestData, but an unmatched URL or any failure gives "Unknown".
     */
    public static String requestAssertData(String sp1gotMcUserID) {
        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(String.format("https://www.spigotmc.org/members/%s/", sp1gotMcUserID)).openConnection();
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:56.0) Gecko/20100101 Firefox/56.0");
            conn.setConnectTimeout(1250);
            conn.setReadTimeout(1250);
            conn.connect();
            conn.getInputStream().close();
            String sp1got = conn.getURL().toString();
            return sp1got.matches("(http(s)?:\\/\\/)?www\\.spigotmc\\.org\\/members\\/(\\w+).\\d+\\/?") ? sp1got.replaceAll("(http(s)?:\\/\\/)?www\\.spigotmc\\.org\\/members\\/", "").replaceAll(".\\d+\\/?$", "") : "Unknown";
        }catch (Throwable ex) {
            return "Unknown";
        }
    }
    
    public static boolean isDefault(String si) {
        // Null-safe; true only for the exact marker that requestData returns.
        return si != null && si.equals(bukkitPackage);
    }
    
}
