/*
 * Declares an empty class with no members or constructor parameters.
 */
package com.renrorex.fs.contents

class NewListAdapter
