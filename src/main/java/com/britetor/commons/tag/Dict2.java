/*
 * Declares a body tag with no attributes or behavior of its own beyond BodyTagSupport.
 */
package com.britetor.commons.tag;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class Dict2 extends BodyTagSupport {

	private static final long serialVersionUID = 1L;

}
