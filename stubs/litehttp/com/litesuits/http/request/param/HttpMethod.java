// Stand-in for com.litesuits.http.request.param.HttpMethod of the LiteHttp library, written for
// this project.
package com.litesuits.http.request.param;

public enum HttpMethod {
	Get, Post, Put, Delete
}
