// Stand-in for the portal's Model: marks the model of a CATlet.
package com.lanvebex.catweb.base.catlet.model;

public interface Model {
}
