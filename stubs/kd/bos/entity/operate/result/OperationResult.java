/*
 * Stand-in for the platform's OperationResult: whether an operation succeeded.
 */
package kd.bos.entity.operate.result;

public class OperationResult {
    private final boolean success;

    public OperationResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
