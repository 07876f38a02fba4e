/* Stand-in for libc++_shared: the app loads it before libztpaspa; the C stand-ins need nothing from it. */
