/*
 * An empty class that declares no fields, methods or supertype.
 */
package cn.elteren.sso.client.filter;

public class ApiLoginFilter {

}
