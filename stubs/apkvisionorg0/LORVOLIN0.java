// Stand-in for the native-code protector's runtime entry apkvisionorg0.LORVOLIN0, which binds a
// class's native methods from a native library this tree does not hold. It binds nothing: the
// native methods stay native and nothing calls them.
package apkvisionorg0;

public final class LORVOLIN0 {
    private LORVOLIN0() {
    }

    public static void registerNativesForClass(int classId, Class<?> clazz) {
    }
}
