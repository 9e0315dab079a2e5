package com.example.adminschool;

/**
 * Base URL of the school's web API, ending in "/".
 */
public class Server {
    public static String server = "http://localhost:8080/";
}
