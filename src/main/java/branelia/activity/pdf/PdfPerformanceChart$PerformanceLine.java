package branelia.activity.pdf;

/**
 * One chart segment from one point to the next, where x is the strike and y is the performance.
 */
class PdfPerformanceChart$PerformanceLine {
	private double startX;
	private double startY;
	private double endX;
	private double endY;
	
	double getStartY() { return startY; }
	double getEndY() { return endY; }
	double getEndX() { return endX; }
	double getStartX() { return startX; }
	
	protected PdfPerformanceChart$PerformanceLine( double strike1, double perf1, double strike2, double perf2) {
		startX = strike1;
		startY = perf1;
		endX = strike2;
		endY = perf2;
	}
}
