/*
 * Plain list of invite responses, with no fields of its own.
 */
package com.bribelix.models;

import java.util.ArrayList;

public class InvitesResponse extends ArrayList<InviteResponse> {

}
