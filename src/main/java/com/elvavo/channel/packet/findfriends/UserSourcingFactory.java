/*
 * A non-instantiable factory whose create methods each wrap a MUSSRequest in one of the
 * UserSourcingRequest subclasses. Each subclass inherits getChildElementXML, which turns the
 * request into an RPC query on node muss through buildQuery. The subclasses differ only in class
 * and IQ type: the base constructor sets GET, and remove-recommendation and report-user switch to
 * SET.
 */
package com.elvavo.channel.packet.findfriends;

import com.elvavo.channel.packet.ElvavoRpcQueryIQ;
import com.elvavo.management.messages.MUSSRequest;

import org.jivesoftware.smack.packet.IQ;

/**
 * Builds the user sourcing (MUSS) queries: each sends its MUSS request as JSON in an RPC query to
 * node "muss"; the reply is an ElvavoJsonResponseIQ with the matching MUSS response.
 */
public final class UserSourcingFactory {

    public static final String NODE = "muss";

    /**
     * Private so the class only serves as a holder of static factories and nested types.
     */
    private UserSourcingFactory() {
    }

    /** An RPC query carrying one MUSS request. */
    public static class UserSourcingRequest extends ElvavoRpcQueryIQ {
        /**
         * The request is turned into JSON each time getChildElementXML runs, so changes made to
         * the MUSSRequest after construction appear in the sent query.
         */
        private final MUSSRequest request;

        /**
         * Package-private constructors leave the create methods as the only way to build these
         * requests from outside the package.
         */
        UserSourcingRequest(MUSSRequest request) {
            super();
            this.request = request;
            // GET is set after super(). Subclasses that need another type call setType after this
            // constructor to override it.
            setType(IQ.Type.GET);
        }

        @Override
        public CharSequence getChildElementXML() {
            return buildQuery(NODE, request);
        }
    }

    public static class GetRecommendationsRequest extends UserSourcingRequest {
        GetRecommendationsRequest(MUSSRequest request) {
            super(request);
        }
    }

    public static class RemoveRecommendationRequest extends UserSourcingRequest {
        RemoveRecommendationRequest(MUSSRequest request) {
            super(request);
            // Overrides the GET set by the base constructor.
            setType(IQ.Type.SET);
        }
    }

    public static class FindUsersByLocationsRequest extends UserSourcingRequest {
        FindUsersByLocationsRequest(MUSSRequest request) {
            super(request);
        }
    }

    public static class FindSingleUserRequest extends UserSourcingRequest {
        FindSingleUserRequest(MUSSRequest request) {
            super(request);
        }
    }

    public static class ReportUserRequest extends UserSourcingRequest {
        ReportUserRequest(MUSSRequest request) {
            super(request);
            // Overrides the GET set by the base constructor.
            setType(IQ.Type.SET);
        }
    }

    public static GetRecommendationsRequest createGetRecommendationsRequest(MUSSRequest request) {
        return new GetRecommendationsRequest(request);
    }

    public static RemoveRecommendationRequest createRemoveRecommendationRequest(MUSSRequest request) {
        return new RemoveRecommendationRequest(request);
    }

    public static FindUsersByLocationsRequest createFindUsersByLocationsRequest(MUSSRequest request) {
        return new FindUsersByLocationsRequest(request);
    }

    public static FindSingleUserRequest createFindSingleUserRequest(MUSSRequest request) {
        return new FindSingleUserRequest(request);
    }

    public static ReportUserRequest createReportUserRequest(MUSSRequest request) {
        return new ReportUserRequest(request);
    }
}
