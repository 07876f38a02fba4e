package model

/** The title-value rows of the certificate screen (CertParser's pairs). */
typealias StringPair<A, B> = Pair<A, B>
