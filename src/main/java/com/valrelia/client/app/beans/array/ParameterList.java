/*
 * Pairs an Integer count, null when unset, with a Parameter list.
 */
package com.valrelia.client.app.beans.array;

import com.valrelia.client.app.beans.system.Parameter;

import java.util.List;

public class ParameterList {
	public Integer total;
	public List<Parameter> parameterList;
}
