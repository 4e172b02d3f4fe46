/*
 * Stand-in for the platform's OperateOption: the options of an operation, none of which the
 * stand-in store reads.
 */
package kd.bos.dataentity;

public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }
}
