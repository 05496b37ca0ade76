package oblano.model;

/**
 * Wrapper holding a single BarrierFree. Null until it is set.
 */
public class BarrierFreeResult {
	
	private BarrierFree barrierFreeResult;

	/**
	 * 
	 * <p>Description: [get barrierFreeResult]</p>
	 * @return BarrierFree
	 */
	public BarrierFree getBarrierFreeResult() {
		return barrierFreeResult;
	}

	/**
	 * 
	 * <p>Description: [set barrierFreeResult]</p>
	 * @param barrierFreeResult
	 */
	public void setBarrierFreeResult(BarrierFree barrierFreeResult) {
		this.barrierFreeResult = barrierFreeResult;
	}
	
}
