/* Empty stand-in for the device vendor native libraries that MyApplication loads; their Java side is stubs/. */
