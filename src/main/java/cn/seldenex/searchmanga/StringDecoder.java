package cn.seldenex.searchmanga;

/**
 * Gives the bytes of a string that the code keeps hidden from a reader. No decoding is done
 * here: the string's own bytes come back unchanged.
 */
public class StringDecoder {
    public static byte[] decode(String s) {
        return s.getBytes();
    }
}
