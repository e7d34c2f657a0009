package brasaria.org.apache.commons.codec.binary;

/**
 * Apache commons-codec 的 Base64 (本SDK的包名下), 全部由 commons-codec 提供
 */
public class Base64 extends org.apache.commons.codec.binary.Base64 {
}
