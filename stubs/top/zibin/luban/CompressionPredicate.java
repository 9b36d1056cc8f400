// Stand-in for Luban (not served on Maven Central): only the members this app calls.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
