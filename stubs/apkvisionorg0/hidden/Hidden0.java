// Stand-in for the native-code protector's runtime apkvisionorg0.hidden.Hidden0, whose methods run
// each protected class's static initializer natively. One no-op per call the classes make: they
// fill nothing, so the classes' null constants stay null.
package apkvisionorg0.hidden;

public final class Hidden0 {
    private Hidden0() {
    }

    public static void special_clinit_157_100(Class<?> clazz) {
    }

    public static void special_clinit_158_20(Class<?> clazz) {
    }

    public static void special_clinit_160_00(Class<?> clazz) {
    }

    public static void special_clinit_161_20(Class<?> clazz) {
    }

    public static void special_clinit_162_10(Class<?> clazz) {
    }

    public static void special_clinit_163_20(Class<?> clazz) {
    }

    public static void special_clinit_164_20(Class<?> clazz) {
    }

    public static void special_clinit_165_20(Class<?> clazz) {
    }

    public static void special_clinit_166_20(Class<?> clazz) {
    }

    public static void special_clinit_167_10(Class<?> clazz) {
    }

    public static void special_clinit_168_120(Class<?> clazz) {
    }

    public static void special_clinit_169_50(Class<?> clazz) {
    }

    public static void special_clinit_170_00(Class<?> clazz) {
    }

    public static void special_clinit_171_10(Class<?> clazz) {
    }

    public static void special_clinit_172_00(Class<?> clazz) {
    }

    public static void special_clinit_173_20(Class<?> clazz) {
    }

    public static void special_clinit_174_20(Class<?> clazz) {
    }

    public static void special_clinit_175_10(Class<?> clazz) {
    }

    public static void special_clinit_176_00(Class<?> clazz) {
    }

    public static void special_clinit_177_00(Class<?> clazz) {
    }

    public static void special_clinit_178_10(Class<?> clazz) {
    }

    public static void special_clinit_179_20(Class<?> clazz) {
    }

    public static void special_clinit_180_20(Class<?> clazz) {
    }

    public static void special_clinit_181_20(Class<?> clazz) {
    }

    public static void special_clinit_182_170(Class<?> clazz) {
    }
}
