// Stand-in for com.litesuits.http.parser.BinaryParser of the LiteHttp library, written for this
// project: set on a Request, it keeps the raw body for Response.getBytes().
package com.litesuits.http.parser;

public class BinaryParser {
}
