/*
 * Integer priority levels passed to job Params; a higher number runs sooner among queued jobs.
 */
package com.talrato.masalarecipes.jobs;

/**
 * define task priorities
 */
public class Priority {

    public static int LOW = 0;
    public static int MID = 500;
    public static int HIGH = 1000;

}
