/*
 * Declares the data a chart draws from: indexed times and values, annotations and tick data, value
 * bounds with a scale factor, a label and period, and price-rule and study lookups.
 */
package chart;

import control.PriceRule;

import utils.ArrayList;

public interface IGraphData {
	long barLength();

	long factor();

	long maxValue();

	long minValue();

	long widestValue();

	void findWidestValue( long ySegmentStart, long ySegmentStep);

	long time( int index);

	/**
	 * Specifies the value of a given index.
	 */
	long value( int index);

	int annotationSize();

	AnnotationData annotation( int index);

	TickData tickData( int index);

	String label();

	int size();

	String startTime();

	long period();

	ArrayList studyData( int tickIndx, PriceRule priceRule);

	double chartWidthFactor();

	PriceRule priceRule();
}
